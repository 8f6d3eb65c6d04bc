/*
 * Defines the net package's coded message keys as a fixed set of singleton constants, each built
 * from a short dotted key such as "rpc.soap_fault". The private constructor is reached only from
 * the static field initializers below, and each call appends the new instance to the shared static
 * list, so getAllMessageCodes returns the constants in declaration order. Callers pick a constant
 * and call one of the roxMessage overloads. Each overload gets the full key from getCode, which
 * prepends "net.", and hands it to a ROXMessage constructor together with any arguments, integer
 * code or severity. A few keys are plain strings that already carry the "net." prefix and are not
 * in the registry.
 */
package com.ellebex.rolloutexpress.net;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.Severity;

import java.util.LinkedList;

/**
 * This class is a central placeholder for all of the coded messages
 * applicable to the net package.
 */
public class NetMessageCode
{

    /**
     * The key relative to the package prefix, set once by the constructor and never reassigned
     * afterwards. If null were passed in, getCode would still succeed, because StringBuffer.append
     * of a null String appends the text "null", giving "net.null".
     */
    private String code = null;

    /**
     * Registry of every constructed instance, filled only while the class is being initialized,
     * because the constructor is private and called only from the static initializers below. It
     * must stay declared above the constants. Java runs static initializers in textual order, so
     * if this field came later the first constant's constructor would find it still null and class
     * initialization would fail with a NullPointerException. It is a raw LinkedList, which is why
     * getAllMessageCodes needs a cast.
     */
    private static LinkedList   sListCodes = new LinkedList();



    /**
     * Private, so the set of codes is exactly the constants declared here. Registration is a side
     * effect of construction, so instances enter the list in field declaration order:
     * COM_PACKET_DELIVERY_ERROR first and SYS_REQ_COMPATIBILITY_MODE last. Nothing rejects a
     * repeated key. Two constants built from the same string would both be registered and would
     * return identical getCode values.
     */
    private NetMessageCode(String inCode)
    {
        // The key is assigned before the instance is added to the list, so any entry read from the
        // registry already has its key set.
        code = inCode;

        //this keeps track of all defined message codes.
        sListCodes.add(this);
    }

    /**
     * Builds the full key by concatenating getCodePrefix() and the stored key. For example,
     * COM_INVALID_DATAGRAM yields "net." + "command.invalid_datagram" =
     * "net.command.invalid_datagram". A new String is built on each call, and every roxMessage
     * overload goes through here, so a change to the prefix changes every key sent to ROXMessage.
     */
    public String getCode()
    {
        return new StringBuffer()
            .append(getCodePrefix())
            .append(code)
            .toString();
    }

    /**
     * @return the prefix put in front of every message key of the
     * net package, to be used in ROXMessage construction.
     */
    public String getCodePrefix() {
        // The plain String constants below type this same "net." text by hand instead of calling
        // this method. Changing this return value would therefore make the coded keys diverge from
        // those strings, for example TRNS_CONFIG_ILLEGAL_ERROR.getCode() would no longer equal
        // TRNS_CONFIG_ILLEGAL.
        return "net.";
    }

    /**
     * The simplest form: only the full key reaches ROXMessage, with no arguments, integer code or
     * severity.
     */
    public ROXMessage roxMessage()
    {
        return new ROXMessage(getCode());
    }

    /**
     * The integer is passed on unchanged next to the full key; nothing here checks its range or
     * sign.
     */
    public ROXMessage roxMessage(int msgCode)
    {
        return new ROXMessage(getCode(),
                              msgCode);
    }

    /**
     * The values are handed on as key, then argument array, then integer, which is not this
     * method's own parameter order of integer then array. A new overload should follow the
     * ROXMessage constructor's order, not this signature's.
     */
    public ROXMessage roxMessage(int msgCode, Object[] inArgs)
    {
        return new ROXMessage(getCode(),
                              inArgs,
                              msgCode);
    }

    /**
     * The caller's array reference is passed straight on; this method neither copies it nor checks
     * it for null or for its length.
     */
    public ROXMessage roxMessage(Object[] inArgs)
    {
        return new ROXMessage(getCode(),
                              inArgs);
    }

    /**
     * The only overload carrying a Severity. None of these overloads combines a severity with an
     * integer code, so such a message has to be built from ROXMessage directly.
     */
    public ROXMessage roxMessage(Object[] inArgs, Severity inSeverity)
    {
        return new ROXMessage(getCode(),
                              inArgs,
                              inSeverity);
    }


    /**
     * Returns a new array on each call, so callers may reorder or overwrite it without affecting
     * the registry. The plain String constants are never constructed as instances, so keys such as
     * RPC_INIT_FAILED or TRNS_CONFIG_FILE_NOT_FOUND never appear in the result.
     */
    public static NetMessageCode[] getAllMessageCodes() {
        // toArray takes its result type from the supplied array, so the result really is a
        // NetMessageCode[] and the cast holds. Because the size matches the list exactly, that
        // same array is filled and returned.
        return (NetMessageCode[])
            sListCodes.toArray(new NetMessageCode[sListCodes.size()]);
    }

// --------------------------------------------------------------------------
// -                                                                        -
// -  All of the NetMessageCode constants, grouped by component:            -
// -            command, ft, rpc, transport and sys                         -
// -                                                                        -
// --------------------------------------------------------------------------


    // ------------------------------
    //
    // command package
    //
    // ------------------------------


    public static final NetMessageCode COM_PACKET_DELIVERY_ERROR =
        new NetMessageCode("command.packet_delivery_error");

    /**
     * The command group uses the COM_ field prefix but the key segment "command.", so this one
     * resolves to "net.command.req_output_not_closed". Only the key string matters to getCode; the
     * field name never enters the message key.
     */
    public static final NetMessageCode COM_REQ_OUTPUT_NOT_CLOSED =
        new NetMessageCode("command.req_output_not_closed");

    public static final NetMessageCode COM_PACKET_NEITHER_REQ_NOT_REPLY =
        new NetMessageCode("command.packet_neither_req_not_reply");

    /**
     * The version check exists per layer: this key, FT_UNSUPPORTED_VERSION and
     * TRNS_UNSUPPORTED_VERSION are three separate registry entries whose full keys differ only in
     * the group segment.
     */
    public static final NetMessageCode COM_PACKET_UNSUPPORTED_VERSION =
        new NetMessageCode("command.packet_unsupported_version");

    public static final NetMessageCode COM_LAST_PACKET_SEEN_ALREADY =
        new NetMessageCode("command.last_packet_seen_already");

    /**
     * The sequence, interaction and request/reply mismatch cases each have their own key, so a
     * message built from them can be told apart by its full key alone, although all three share
     * "net.command.".
     */
    public static final NetMessageCode COM_PACKET_SEQUENCE_MISMATCH =
        new NetMessageCode("command.packet_sequence_mismatch");

    public static final NetMessageCode COM_PACKET_INTERACTION_MISMATCH =
        new NetMessageCode("command.packet_interaction_mismatch");

    public static final NetMessageCode COM_REQ_REPLY_MISMATCH =
        new NetMessageCode("command.req_reply_mismatch");

    /**
     * The interrupted and timed-out outcomes of a response wait are separate keys. The ft group
     * declares its own FT_WAIT_FOR_RESPONSE_INTERRUPTED, so
     * "net.command.wait_for_response_interrupted" and "net.ft.wait_for_response_interrupted"
     * differ only in their group segment.
     */
    public static final NetMessageCode COM_WAIT_FOR_RESPONSE_INTERRUPTED =
        new NetMessageCode("command.wait_for_response_interrupted");

    public static final NetMessageCode COM_WAIT_FOR_RESPONSE_TIMEOUT =
        new NetMessageCode("command.wait_for_response_timeout");

    public static final NetMessageCode COM_WAITERS_NOTIFIED_LAST_PACKET_PENDING =
        new NetMessageCode("command.waiters_notified_last_packet_pending");

    /**
     * The key text is used character for character, so whatever resolves
     * "net.command.last_packet_not_recieved" must match exactly these characters.
     */
    public static final NetMessageCode COM_LAST_PACKET_NOT_RECIEVED =
        new NetMessageCode("command.last_packet_not_recieved");

    public static final NetMessageCode COM_NO_ITER_STREAM_NOT_CLOSED =
        new NetMessageCode("command.no_iter_stream_not_closed");

    /**
     * This key and the next one are mirror images: one covers a reply packet with no pending
     * request, the other a request packet with no existing request. Their full keys are
     * "net.command.no_pending_request_for_reply_packet" and
     * "net.command.no_existing_request_for_request_packet".
     */
    public static final NetMessageCode COM_NO_PENDING_REQUEST_FOR_REPLY_PACKET =
        new NetMessageCode("command.no_pending_request_for_reply_packet");

    public static final NetMessageCode COM_NO_EXISTING_REQUEST_FOR_REQUEST_PACKET =
        new NetMessageCode("command.no_existing_request_for_request_packet");

    public static final NetMessageCode COM_ILLEGAL_PROTOCOL_STATE =
        new NetMessageCode("command.illegal_protocol_state");

    public static final NetMessageCode COM_INVALID_DATAGRAM =
        new NetMessageCode("command.invalid_datagram");

    public static final NetMessageCode COM_NO_REQUEST_FOR_DONE_ACCUMULATING_NOTIFY =
        new NetMessageCode("command.no_request_for_done_accumulating_notify");

    public static final NetMessageCode COM_THREADS_EXHAUSTED =
        new NetMessageCode("command.threads_exhausted");

    /**
     * This key shares its leading text with COM_ILLEGAL_PROTOCOL_STATE but is a distinct key,
     * "net.command.illegal_protocol_state_done_accumulating". Neither key is derived from the
     * other.
     */
    public static final NetMessageCode COM_ILLEGAL_PROTOCOL_STATE_DONE_ACCUMULATING =
        new NetMessageCode("command.illegal_protocol_state_done_accumulating");

    public static final NetMessageCode COM_NO_REPLY_STREAM_INPUTSTREAM_OPEN =
        new NetMessageCode("command.no_reply_stream_inputstream_open");


    // ------------------------------
    //
    // ft package
    //
    // ------------------------------


    public static final NetMessageCode FT_DATAGRAM_DELIVERY_FAILED =
        new NetMessageCode("ft.datagram_delivery_failed");

    /**
     * Every ft key starts with "ft.", so this one becomes "net.ft.unexpected_get_datagram".
     */
    public static final NetMessageCode FT_UNEXPECTED_GET_DATAGRAM =
        new NetMessageCode("ft.unexpected_get_datagram");

    public static final NetMessageCode FT_ERROR_WRITING_OUTPUT =
        new NetMessageCode("ft.error_writing_output");

    public static final NetMessageCode FT_UNEXPECTED_GET_RESPONSE_PACKET =
        new NetMessageCode("ft.unexpected_get_response_packet");

    public static final NetMessageCode FT_HANDLER_NOT_REGISTERED =
        new NetMessageCode("ft.handler_not_registered");

    public static final NetMessageCode FT_PACKET_NEITHER_SEND_NOR_GET =
        new NetMessageCode("ft.packet_neither_send_nor_get");

    public static final NetMessageCode FT_PACKET_NO_PENDING_REQUEST =
        new NetMessageCode("ft.packet_no_pending_request");

    /**
     * There are three transfer-failure keys: this one and the next name a cause (transport error,
     * file read error), and FT_TRANSFER_FAILED further down has no cause. All three resolve under
     * "net.ft.".
     */
    public static final NetMessageCode FT_TRANSFER_FAILED_TRANSPORT_ERROR =
        new NetMessageCode("ft.transfer_failed_transport_error");

    public static final NetMessageCode FT_TRANSFER_FAILED_ERROR_FILE_READ =
        new NetMessageCode("ft.transfer_failed_error_file_read");

    /**
     * A clash of handler ids and a missing handler for an id are separate keys, and both are
     * distinct from FT_HANDLER_NOT_REGISTERED above.
     */
    public static final NetMessageCode FT_HANDLER_ID_CLASH =
        new NetMessageCode("ft.handler_id_clash");

    public static final NetMessageCode FT_NO_HANDLER_FOR_ID =
        new NetMessageCode("ft.no_handler_for_id");

    public static final NetMessageCode FT_PACKET_ID_MISMATCH =
        new NetMessageCode("ft.packet_id_mismatch");

    public static final NetMessageCode FT_TRANSFER_TIMED_OUT =
        new NetMessageCode("ft.transfer_timed_out");

    public static final NetMessageCode FT_WAIT_FOR_RESPONSE_INTERRUPTED =
        new NetMessageCode("ft.wait_for_response_interrupted");

    public static final NetMessageCode FT_TRANSFER_FAILED =
        new NetMessageCode("ft.transfer_failed");

    public static final NetMessageCode FT_INTERACTION_ID_MISMATCH =
        new NetMessageCode("ft.interaction_id_mismatch");

        /**
         * This key and the next carry an extra "test." segment, giving
         * "net.ft.test.cannot_store_file". getCode does not interpret dots, so nested segments
         * pass through unchanged. The deeper indentation of these two declarations changes
         * nothing, including their place in the registry.
         */
        public static final NetMessageCode FT_CANNOT_STORE_FILE =
        new NetMessageCode("ft.test.cannot_store_file");

        public static final NetMessageCode FT_CANNOT_FETCH_FILE =
        new NetMessageCode("ft.test.cannot_fetch_file");

    public static final NetMessageCode FT_CANNOT_LOAD_ALGO =
        new NetMessageCode("ft.cannot_load_algo");

    /**
     * The full key is "net.ft.checksum_mismatch". It is registered after FT_CANNOT_LOAD_ALGO,
     * following textual order like every constant.
     */
    public static final NetMessageCode FT_CHECKSUM_MISMATCH =
        new NetMessageCode("ft.checksum_mismatch");

    public static final NetMessageCode FT_UNSUPPORTED_VERSION =
        new NetMessageCode("ft.unsupported_version");

    /**
     * This key has the same tail as RPC_UPSTREAM_REQUEST_DENIED in a different group, so the full
     * keys are "net.ft.upstream_request_denied" and "net.rpc.upstream_request_denied".
     */
    public static final NetMessageCode FT_UPSTREAM_REQUEST_DENIED =
        new NetMessageCode("ft.upstream_request_denied");

    // ------------------------------
    //
    // rpc package
    //
    // ------------------------------

    public static final NetMessageCode RPC_ACCESS_DENIED =
        new NetMessageCode("rpc.access_denied");

    // The message is raised when a call to the server results
    // in a soap level fault
    public static final NetMessageCode RPC_SOAP_FAULT =
        new NetMessageCode("rpc.soap_fault");

    // The message is raised when there already exists one context
    // validator for a given type and one tries to register another
    // context validator for the same type
    public static final NetMessageCode RPC_CONTEXT_VALIDATOR_ALREADY_REGISTERED =
        new NetMessageCode("rpc.context_validator_already_registered");

    // The message is raised when there already exists the set of
    // context services that one attempts to register.
    public static final NetMessageCode RPC_CONTEXT_SERVICES_ALREADY_REGISTERED =
        new NetMessageCode("rpc.context_services_already_registered");

    // The message is raised when security context cannot retrieve
    // the services for a certain context type
    public static final NetMessageCode RPC_CONTEXT_SERVICE_NOT_REGISTERED =
        new NetMessageCode("rpc.context_service_not_registered");

    // The message is raised when network rpc call is made, both the client
    // and server sides are in the same address space, and the exception
    // returned from server implementation can't be serialized
    public static final NetMessageCode RPC_NON_SERIALIZABLE_EXCEPTION =
        new NetMessageCode("rpc.non_serializable_exception");

    // The message is raised when network rpc call is made, both the client
    // and server sides are in the same address space, and the exception
    // thrown by server implementation is unexpected
    public static final NetMessageCode RPC_UNEXPECTED_EXCEPTION =
        new NetMessageCode("rpc.unexpected_exception");

    // Plain message key, not registered as a NetMessageCode.
    public static final String RPC_INIT_FAILED =
        "net.rpc.init_failed";
    
    /**
     * RPC_INIT_FAILED just above is a ready-made String that already includes "net.". This entry
     * and the rpc entries that follow are registered instances whose full key exists only through
     * getCode, for example "net.rpc.roxaddress_null".
     */
    public static final NetMessageCode RPC_ROXADDRESS_NULL =
        new NetMessageCode("rpc.roxaddress_null");
    
    /**
     * Remote and local unavailability are separate keys, "net.rpc.service_unavailable" and
     * "net.rpc.local_service_unavailable", and a local transport error has a third key.
     */
    public static final NetMessageCode RPC_SERVICE_UNAVAILABLE =
        new NetMessageCode("rpc.service_unavailable");
    
    public static final NetMessageCode RPC_LOCAL_SERVICE_UNAVAILABLE =
        new NetMessageCode("rpc.local_service_unavailable");
    
    public static final NetMessageCode RPC_SERVICE_LOCAL_TRANSPORT_ERROR =
        new NetMessageCode("rpc.service_local_transport_error");
    
    /**
     * The serial_reference keys distinguish a reference that lacks its service from one that lacks
     * its address. RPC_SERIAL_REF_NO_LOCAL_CLASS further down uses the shortened "serial_ref_"
     * spelling in its key.
     */
    public static final NetMessageCode RPC_SERIAL_REFERENCE_NO_SERVICE =
        new NetMessageCode("rpc.serial_reference_no_service");
    
    public static final NetMessageCode RPC_SERIAL_REFERENCE_NO_ADDRESS =
        new NetMessageCode("rpc.serial_reference_no_address");
    
    public static final NetMessageCode RPC_REQUEST_NO_IMPL =
        new NetMessageCode("rpc.request_no_impl");
    
    public static final NetMessageCode RPC_CANNOT_CREATE_CALL =
        new NetMessageCode("rpc.cannot_create_call");
    
    public static final NetMessageCode RPC_VALIDATION_INTERFACE =
        new NetMessageCode("rpc.validation_interface");
    
    public static final NetMessageCode RPC_VALIDATION_IMPL_INTERFACE =
        new NetMessageCode("rpc.validation_impl_interface");
    
    public static final NetMessageCode RPC_ACCESS_CONTROL_ALREADY_REGISTERED =
        new NetMessageCode("rpc.access_control_already_registered");
    
    /**
     * The serv_invoke keys split one failure area into four causes: request/response, XML parser,
     * XML parsing and local transport. The serial_object keys below repeat the parser versus
     * parsing split.
     */
    public static final NetMessageCode RPC_SERV_INVOKE_RR_ERROR =
        new NetMessageCode("rpc.serv_invoke_rr_error");
    
    public static final NetMessageCode RPC_SERV_INVOKE_XML_PARSER_ERROR =
        new NetMessageCode("rpc.serv_invoke_xml_parser_error");
    
    public static final NetMessageCode RPC_SERV_INVOKE_XML_PARSING_ERROR =
        new NetMessageCode("rpc.serv_invoke_xml_parsing_error");
    
    public static final NetMessageCode RPC_SERV_INVOKE_LOCAL_TRANSPORT_ERROR =
        new NetMessageCode("rpc.serv_invoke_local_transport_error");
    
    /**
     * A null object, a write error, an id mismatch and a read error each get a serial_object key,
     * for example "net.rpc.serial_object_id_mismatch".
     */
    public static final NetMessageCode RPC_SERIAL_OBJECT_NULL =
        new NetMessageCode("rpc.serial_object_null");
    
    public static final NetMessageCode RPC_SERIAL_OBJECT_WRITE_ERROR =
        new NetMessageCode("rpc.serial_object_write_error");
    
    public static final NetMessageCode RPC_SERIAL_OBJECT_ID_MISMATCH =
        new NetMessageCode("rpc.serial_object_id_mismatch");
    
    public static final NetMessageCode RPC_SERIAL_OBJECT_READ_ERROR =
        new NetMessageCode("rpc.serial_object_read_error");
    
    public static final NetMessageCode RPC_SERIAL_OBJECT_XML_PARSER_ERROR =
        new NetMessageCode("rpc.serial_object_xml_parser_error");
    
    public static final NetMessageCode RPC_SERIAL_OBJECT_XML_PARSING_ERROR =
        new NetMessageCode("rpc.serial_object_xml_parsing_error");
    
    /**
     * The validation keys from here through RPC_VALIDATION_FAILED are declared consecutively, so
     * they are registered consecutively and appear as one contiguous run in getAllMessageCodes.
     */
    public static final NetMessageCode RPC_VALIDATION_NO_RPCEXCEPTION =
        new NetMessageCode("rpc.validation_no_rpcexception");
    
    public static final NetMessageCode RPC_VALIDATION_EXTEND_RPCINTERFACE =
        new NetMessageCode("rpc.validation_extend_rpcinterface");
    
    public static final NetMessageCode RPC_VALIDATION_NOT_INTERFACE =
        new NetMessageCode("rpc.validation_not_interface");
    
    public static final NetMessageCode RPC_VALIDATION_EXCEPTION =
        new NetMessageCode("rpc.validation_exception");
    
    public static final NetMessageCode RPC_VALIDATION_INVALID_TYPE =
        new NetMessageCode("rpc.validation_invalid_type");
    
    public static final NetMessageCode RPC_VALIDATION_TYPE_NOT_SERIALIZABLE =
        new NetMessageCode("rpc.validation_type_not_serializable");
    
    public static final NetMessageCode RPC_VALIDATION_NO_DEFAULT_CONSTRUCTOR =
        new NetMessageCode("rpc.validation_no_default_constructor");
    
    /**
     * The missing blank line before the next declaration has no effect; RPC_VALIDATION_FAILED is
     * still registered immediately after this one.
     */
    public static final NetMessageCode RPC_VALIDATION_DUPLICATE_FIELD =
        new NetMessageCode("rpc.validation_duplicate_field");
    public static final NetMessageCode RPC_VALIDATION_FAILED =
        new NetMessageCode("rpc.validation_failed");
    
    public static final NetMessageCode RPC_SERIAL_REF_NO_LOCAL_CLASS =
        new NetMessageCode("rpc.serial_ref_no_local_class");
    
    /**
     * The serv_impl keys cover a parameter count mismatch, a parameter type mismatch, a method
     * that is not found, illegal access and illegal arguments. The spaces before "=" on some of
     * these lines change nothing.
     */
    public static final NetMessageCode RPC_SERV_IMPL_PARAMETER_CNT_MISMATCH  =
        new NetMessageCode("rpc.serv_impl_parameter_cnt_mismatch");
    
    public static final NetMessageCode RPC_SERV_IMPL_PARAMETER_TYPE_MISMATCH =
        new NetMessageCode("rpc.serv_impl_parameter_type_mismatch");
    
    public static final NetMessageCode RPC_SERV_IMPL_METHOD_NOT_FOUND =
        new NetMessageCode("rpc.serv_impl_method_not_found");
    
    public static final NetMessageCode RPC_SERV_IMPL_ILLEGAL_ACCESS  =
        new NetMessageCode("rpc.serv_impl_illegal_access");
    
    public static final NetMessageCode RPC_SERV_IMPL_ILLEGAL_ARGS =
        new NetMessageCode("rpc.serv_impl_illegal_args");
    
    public static final NetMessageCode RPC_UPSTREAM_REQUEST_DENIED =
            new NetMessageCode("rpc.upstream_request_denied");
    
    /**
     * This is the last rpc entry. The transport group that follows uses the TRNS_ field prefix
     * with the "transport." key segment.
     */
    public static final NetMessageCode RPC_ERR_INIT_SERIALIZER =
            new NetMessageCode("rpc.err_init_serializer");
    // ------------------------------
    //
    // transport package
    //
    // ------------------------------

    public static final NetMessageCode TRNS_HOSTDB_DUPLICATE_APP =
        new NetMessageCode("transport.hostdb_duplicate_app");

    /**
     * Every hostdb key begins "transport.hostdb_", for example
     * "net.transport.hostdb_duplicate_addr". This one is registered directly after
     * TRNS_HOSTDB_DUPLICATE_APP.
     */
    public static final NetMessageCode TRNS_HOSTDB_DUPLICATE_ADDR =
        new NetMessageCode("transport.hostdb_duplicate_addr");

    public static final NetMessageCode TRNS_HOSTDB_NO_PARENT =
        new NetMessageCode("transport.hostdb_no_parent");

    public static final NetMessageCode TRNS_HOSTDB_NO_ROOT_NODE =
        new NetMessageCode("transport.hostdb_no_root_node");

    public static final NetMessageCode TRNS_HOSTDB_ORPHANED_NODES =
        new NetMessageCode("transport.hostdb_orphaned_nodes");

    public static final NetMessageCode TRNS_HOSTDB_TRANSPORT_ERROR =
        new NetMessageCode("transport.hostdb_transport_error");

    public static final NetMessageCode TRNS_HOSTDB_ACCESS_ERROR =
        new NetMessageCode("transport.hostdb_access_error");

    public static final NetMessageCode TRNS_HOSTDB_ACCESS_RPC_ERROR =
        new NetMessageCode("transport.hostdb_access_rpc_error");

    public static final NetMessageCode TRNS_HOSTDB_INVALID_CONNECTION =
        new NetMessageCode("transport.hostdb_invalid_connection");

    public static final NetMessageCode TRNS_HOSTDB_TREE_TRAVERSAL =
        new NetMessageCode("transport.hostdb_tree_traversal");

    public static final NetMessageCode TRNS_CONFIG_APP_NOT_FOUND =
        new NetMessageCode("transport.config_app_not_found");

    /**
     * The add, delete and update host keys name the operation and the failing stage (transport,
     * configuration update or network), with one key for each declared combination. Only update
     * has a network key.
     */
    public static final NetMessageCode TRNS_HOSTDB_ADDHOST_ERROR_TRANSPORT =
        new NetMessageCode("transport.hostdb_addhost_error_transport");

    public static final NetMessageCode TRNS_HOSTDB_ADDHOST_ERROR_CONF_UPD =
        new NetMessageCode("transport.hostdb_addhost_error_conf_upd");

    public static final NetMessageCode TRNS_HOSTDB_DELHOST_ERROR_TRANSPORT =
        new NetMessageCode("transport.hostdb_delhost_error_transport");

    public static final NetMessageCode TRNS_HOSTDB_DELHOST_ERROR_CONF_UPD =
        new NetMessageCode("transport.hostdb_delhost_error_conf_upd");

    public static final NetMessageCode TRNS_HOSTDB_UPDHOST_ERROR_CONF_UPD =
        new NetMessageCode("transport.hostdb_updhost_error_conf_upd");

    public static final NetMessageCode TRNS_HOSTDB_UPDHOST_ERROR_NETWORK =
        new NetMessageCode("transport.hostdb_updhost_error_network");

    public static final NetMessageCode TRNS_HOSTDB_UPDHOST_ERROR_TRANSPORT =
        new NetMessageCode("transport.hostdb_updhost_error_transport");

    public static final NetMessageCode TRNS_HOSTDB_UPDHOST_INV_RA_LD_MOD =
        new NetMessageCode("transport.hostdb_updhost_inv_ra_ld_mod");

    /**
     * The add-app checks have separate keys for an invalid parent, a network cycle and invalid
     * info. The delete-app checks follow with not-found and no-parent.
     */
    public static final NetMessageCode TRNS_CONFIG_ADD_APP_INVALID_PARENT =
        new NetMessageCode("transport.config_add_app_invalid_parent");

    public static final NetMessageCode TRNS_CONFIG_ADD_APP_NET_CYCLE =
        new NetMessageCode("transport.config_add_app_net_cycle");

    public static final NetMessageCode TRNS_CONFIG_ADD_APP_INVALID_INFO =
        new NetMessageCode("transport.config_add_app_invalid_info");

    public static final NetMessageCode TRNS_CONFIG_DEL_APP_NOT_FOUND =
        new NetMessageCode("transport.config_del_app_not_found");

    public static final NetMessageCode TRNS_CONFIG_DEL_APP_NO_PARENT =
        new NetMessageCode("transport.config_del_app_no_parent");
    
    /**
     * A plain String, not a registered instance. It already holds the full key, is absent from
     * getAllMessageCodes, and offers none of the roxMessage overloads.
     */
    public static final String TRNS_CONFIG_INVALID_SSH_INVOCATION = 
        "net.transport.config_invalid_ssh_invocation";

    public static final NetMessageCode TRNS_GET_ROUTE_NODE_NOT_FOUND =
        new NetMessageCode("transport.get_route_node_not_found");

    public static final NetMessageCode TRNS_NET_INIT_DOC_ROOT =
        new NetMessageCode("transport.net_init_doc_root");

    public static final NetMessageCode TRNS_NET_INIT_ROOT_MULTI_APPS =
        new NetMessageCode("transport.net_init_root_multi_apps");

    public static final NetMessageCode TRNS_NET_INIT_APP_SPEC =
        new NetMessageCode("transport.net_init_app_spec");

    public static final NetMessageCode TRNS_NET_INIT_HOST_NAME =
        new NetMessageCode("transport.net_init_host_name");

    public static final NetMessageCode TRNS_NET_INIT_HOST_TYPE =
        new NetMessageCode("transport.net_init_host_type");

    public static final NetMessageCode TRNS_NET_INIT_APP_TYPE =
        new NetMessageCode("transport.net_init_app_type");

    public static final NetMessageCode TRNS_NET_INIT_APP_CONN =
        new NetMessageCode("transport.net_init_app_conn");

    public static final NetMessageCode TRNS_NET_INIT_NO_MS_SPEC =
        new NetMessageCode("transport.net_init_no_ms_spec");

    /**
     * From here to TRNS_CONFIG_ILLEGAL, the configuration read and parse keys are plain Strings
     * with the "net." prefix typed out. They do not follow any change made to getCodePrefix.
     */
    public static final String TRNS_CONFIG_FILE_NOT_FOUND =
        "net.transport.config_file_not_found";

    public static final String TRNS_CONFIG_READ_ERROR =
        "net.transport.config_read_error";

    /**
     * This key differs by one letter from TRNS_CONFIG_XML_PARSER below:
     * "net.transport.config_xml_parse" and "net.transport.config_xml_parser" are distinct keys.
     */
    public static final String TRNS_CONFIG_XML_PARSE =
        "net.transport.config_xml_parse";

    /**
     * TRNS_CONFIG_ILLEGAL_ERROR wraps "transport.config_illegal", so its getCode value equals this
     * string exactly. Only the coded form is in the registry.
     */
    public static final String TRNS_CONFIG_ILLEGAL =
        "net.transport.config_illegal";

    // Coded counterpart of TRNS_CONFIG_ILLEGAL.
    public static final NetMessageCode TRNS_CONFIG_ILLEGAL_ERROR =
        new NetMessageCode("transport.config_illegal");

    /**
     * "net." + "transport.config_xml_parser" from TRNS_CONFIG_XML_PARSER_ERROR.getCode() gives
     * exactly this string, so the two name the same key.
     */
    public static final String TRNS_CONFIG_XML_PARSER =
        "net.transport.config_xml_parser";

    // Coded counterpart of TRNS_CONFIG_XML_PARSER.
    public static final NetMessageCode TRNS_CONFIG_XML_PARSER_ERROR =
        new NetMessageCode("transport.config_xml_parser");

    public static final NetMessageCode TRNS_CONFIG_UPDATE_FAILED =
        new NetMessageCode("transport.config_update_failed");

    public static final NetMessageCode TRNS_CONFIG_FILE_SAVE =
        new NetMessageCode("transport.config_file_save");
    
    public static final NetMessageCode TRNS_CONFIG_ADDR_ERROR =
        new NetMessageCode("transport.config_addr_error");
    
    public static final NetMessageCode TRNS_CONFIG_ILLEGAL_ROOT =
        new NetMessageCode("transport.config_illegal_root");
    
    /**
     * The route configuration keys separate a bad destination spec from a bad next-hop spec. The
     * address, type and parameter keys that follow each name one missing element.
     */
    public static final NetMessageCode TRNS_CONFIG_ROUTE_DEST_SPEC =
        new NetMessageCode("transport.config_route_dest_spec");
    
    public static final NetMessageCode TRNS_CONFIG_ROUTE_NEXT_SPEC =
        new NetMessageCode("transport.config_route_next_spec");
    
    public static final NetMessageCode TRNS_CONFIG_ADDRESS_MISSING =
        new NetMessageCode("transport.config_address_missing");
    
    public static final NetMessageCode TRNS_CONFIG_TYPE_MISSING =
        new NetMessageCode("transport.config_type_missing");
    
    public static final NetMessageCode TRNS_CONFIG_PARAMETER_MISSING =
        new NetMessageCode("transport.config_parameter_missing");
    
    public static final NetMessageCode TRNS_CONFIG_ADDR_HOST =
        new NetMessageCode("transport.config_addr_host");
    
    public static final NetMessageCode TRNS_CONFIG_ADDR_PORT =
        new NetMessageCode("transport.config_addr_port");
    
    public static final NetMessageCode TRNS_CONFIG_NODE_HAS_CHILDREN =
        new NetMessageCode("transport.config_node_has_children");
    
    public static final NetMessageCode TRNS_CLIENT_CANNOT_REMOVE_CONN =
        new NetMessageCode("transport.client_cannot_remove_conn");
    
    /**
     * Client connection setup has separate keys for missing info and a missing handler.
     * TRNS_SERVER_CONN_NO_HANDLER further down is the server-side key with a similar tail.
     */
    public static final NetMessageCode TRNS_CLIENT_CONN_SETUP_NOINFO =
        new NetMessageCode("transport.client_conn_setup_noinfo");
    
    public static final NetMessageCode TRNS_CLIENT_CONN_SETUP_NOHANDLER =
        new NetMessageCode("transport.client_conn_setup_nohandler");
    
    public static final NetMessageCode TRNS_CONN_CLOSED =
        new NetMessageCode("transport.conn_closed");
    
    /**
     * Waiting for a handshake has interrupted and timed-out keys, like the command group's
     * response-wait pair. Failed and two invalid-handshake keys follow.
     */
    public static final NetMessageCode TRNS_CONN_WAIT_HANDSHAKE_INTERRUPTED =
        new NetMessageCode("transport.conn_wait_handshake_interrupted");
    
    public static final NetMessageCode TRNS_CONN_HANDSHAKE_TIME_OUT =
        new NetMessageCode("transport.conn_handshake_time_out");
    
    public static final NetMessageCode TRNS_CONN_HANDSHAKE_FAILED =
        new NetMessageCode("transport.conn_handshake_failed");
    
    public static final NetMessageCode TRNS_CONN_INVALID_HANDSHAKE =
        new NetMessageCode("transport.conn_invalid_handshake");
    
    public static final NetMessageCode TRNS_CONN_INVALID_HANDSHAKE_ERROR =
        new NetMessageCode("transport.conn_invalid_handshake_error");
    
    public static final NetMessageCode TRNS_SERVER_CONN_NOT_AVAILABLE =
        new NetMessageCode("transport.server_conn_not_available");
    
    public static final NetMessageCode TRNS_PROTOCOL_MGR_UNREGISTERED =
        new NetMessageCode("transport.protocol_mgr_unregistered");

    public static final NetMessageCode TRNS_CONN_HANDLER_INVALID_TYPE =
        new NetMessageCode("transport.conn_handler_invalid_type");
    
    public static final NetMessageCode TRNS_CONN_CANNOT_CONNECT =
        new NetMessageCode("transport.conn_cannot_connect");
    
    public static final NetMessageCode TRNS_SERVER_SOCKET_ERROR =
        new NetMessageCode("transport.server_socket_error");

    /**
     * Removing a static route has separate keys for an unknown destination and for a route of a
     * different type.
     */
    public static final NetMessageCode TRNS_STATIC_ROUTE_REMOVE_DEST_UNKNOWN =
        new NetMessageCode("transport.static_route_remove_dest_unknown");

    public static final NetMessageCode TRNS_STATIC_ROUTE_REMOVE_DIFF_TYPE =
        new NetMessageCode("transport.static_route_remove_diff_type");
    
    public static final NetMessageCode TRNS_NO_ROUTE_FOUND =
        new NetMessageCode("transport.no_route_found");

    public static final NetMessageCode TRNS_LOCALHOST_ADDR_ERROR =
        new NetMessageCode("transport.localhost_addr_error");

    public static final NetMessageCode TRNS_ADDR_HOST_NOT_FOUND =
        new NetMessageCode("transport.addr_host_not_found");

    public static final NetMessageCode TRNS_SERVER_CONN_NO_HANDLER =
        new NetMessageCode("transport.server_conn_no_handler");

    public static final NetMessageCode TRNS_SERVER_DUPLICATE_CONN =
        new NetMessageCode("transport.server_duplicate_conn");

    /**
     * A plain String holding the full key "net.transport.ssh_port_allocator_not_found". It is not
     * registered, unlike the SSH keys around it.
     */
    public static final String TRNS_SSH_PORT_ALLOCATOR_NOT_FOUND =
        "net.transport.ssh_port_allocator_not_found";

    public static final NetMessageCode TRNS_SSH_INVALID_APP_TYPE = 
        new NetMessageCode("transport.ssh_invalid_app_type"); 
    
    public static final NetMessageCode TRNS_SSH_CANNOT_FORK = 
        new NetMessageCode("transport.ssh_cannot_fork"); 
    
    /**
     * Control traffic has a TTL-expired key here and, further down, interrupted and timed-out wait
     * keys, each under "net.transport.".
     */
    public static final NetMessageCode TRNS_CONTROL_TTL_EXPIRED = 
        new NetMessageCode("transport.control_ttl_expired"); 
    
    public static final NetMessageCode TRNS_NODE_NO_SERVER_ADDR = 
        new NetMessageCode("transport.node_no_server_addr"); 
    
    public static final String TRNS_ROUTE_TREE_INIT_ERROR = 
        "net.transport.route_tree_init_error";
    
    /**
     * These three keys, route tree initialization, host database availability and transport
     * initialization, are plain Strings and so are not returned by getAllMessageCodes.
     */
    public static final String TRNS_HOSTDB_NOT_AVAILABLE =
        "net.transport.hostdb_not_available";
    
    public static final String TRNS_TRANSPORT_INIT_FAILED =
        "net.transport.transport_init_failed";
        
    public static final NetMessageCode TRNS_PROTOCOL_ID_CLASH = 
        new NetMessageCode("transport.protocol_id_clash");
        
    /**
     * Registering and looking up a protocol id have separate illegal-id keys, "reg_" and "get_".
     * They sit next to the clash and not-found keys.
     */
    public static final NetMessageCode TRNS_REG_PROTOCOL_ID_ILLEGAL = 
        new NetMessageCode("transport.reg_protocol_id_illegal");
        
    public static final NetMessageCode TRNS_PROTOCOL_MGR_NO_FOUND = 
        new NetMessageCode("transport.protocol_mgr_no_found");
        
    public static final NetMessageCode TRNS_GET_PROTOCOL_ID_ILLEGAL = 
        new NetMessageCode("transport.get_protocol_id_illegal");
        
    public static final NetMessageCode TRNS_NO_HOST_UPDATE_MANAGER = 
        new NetMessageCode("transport.no_host_update_manager");
    
    public static final NetMessageCode TRNS_CONTROL_WAIT_INTERRUPTED = 
        new NetMessageCode("transport.control_wait_interrupted"); 
    
    public static final NetMessageCode TRNS_CONTROL_WAIT_TIMED_OUT = 
        new NetMessageCode("transport.control_wait_timed_out"); 
    
    public static final NetMessageCode TRNS_SHUTDOWN_INITIATED =
        new NetMessageCode("transport.shutdown_initiated");
    
    public static final NetMessageCode TRNS_TRACEROUTE_FAILED =
        new NetMessageCode("transport.traceroute_failed");
    
    public static final NetMessageCode TRNS_PING_FAILED =
        new NetMessageCode("transport.ping_failed");
    
    public static final NetMessageCode TRNS_CONFIG_GEN_FAILED =
        new NetMessageCode("transport.config_gen_failed");
    
    public static final NetMessageCode TRNS_HOST_ROUTE_NOT_FOUND =
        new NetMessageCode("transport.host_route_not_found");
    
    public static final String TRNS_INV_PROXY_CONFIG =
        "net.transport.inv_proxy_config";
    
    public static final NetMessageCode TRNS_HANDSHAKE_WRITE_ERR =
        new NetMessageCode("transport.handshake_write_err");

    public static final NetMessageCode TRNS_ERR_PACKET_WRITE =
        new NetMessageCode("transport.err_packet_write");
    
    public static final NetMessageCode TRNS_UNSUPPORTED_VERSION =
        new NetMessageCode("transport.unsupported_version");
    
    /**
     * The key store initialization key is general; the private and trust key store keys that
     * follow name the store that failed.
     */
    public static final NetMessageCode TRNS_ERR_INIT_KEY_STORES =
        new NetMessageCode("transport.err_init_key_stores");

    public static final NetMessageCode TRNS_ENTER_KEY_PASSWORD =
        new NetMessageCode("transport.enter_key_password");

    public static final NetMessageCode TRNS_ERR_PRIVATE_KEY_STORE =
        new NetMessageCode("transport.err_private_key_store");
    
    public static final NetMessageCode TRNS_ERR_TRUST_KEY_STORE =
        new NetMessageCode("transport.err_trust_key_store");
    
    public static final NetMessageCode TRNS_ERR_SSL_CIPHER_SUITES =
        new NetMessageCode("transport.err_ssl_cipher_suites");
    
    /**
     * Certificate validity has separate keys for the expired and not-yet-valid cases, so the two
     * time-window failures can be reported under different keys.
     */
    public static final NetMessageCode TRNS_SSL_CERTIFICATE_EXPIRED =
        new NetMessageCode("transport.ssl_certificate_expired");

    public static final NetMessageCode TRNS_SSL_CERTIFICATE_NOT_YET_VALID =
        new NetMessageCode("transport.ssl_certificate_not_yet_valid");
    
    public static final NetMessageCode TRNS_SSL_INVALID_KEYSTORE =
        new NetMessageCode("transport.ssl_invalid_keystore");
    
    public static final NetMessageCode TRNS_SSL_UNEXPECTED_CERTIFICATE =
        new NetMessageCode("transport.ssl_unexpected_certificate");

    /**
     * This is the longest key in the group. getCode imposes no length limit and yields
     * "net.transport.ssl_unexpected_certificate_incorrect_mode_annotation".
     */
    public static final NetMessageCode TRNS_SSL_UNEXPECTED_CERTIFICATE_INCORRECT_MODE_ANNOTATION =
        new NetMessageCode("transport.ssl_unexpected_certificate_incorrect_mode_annotation");

    public static final NetMessageCode TRNS_SSL_NOT_CONFIGURED =
        new NetMessageCode("transport.ssl_not_configured");
    
    /**
     * Forwarding has a general disabled key and a peer-to-peer disabled key,
     * "net.transport.fwd_disabled" and "net.transport.fwd_p2p_disabled".
     */
    public static final NetMessageCode TRNS_FWD_DISABLED =
        new NetMessageCode("transport.fwd_disabled");

    public static final NetMessageCode TRNS_FWD_P2P_DISABLED =
        new NetMessageCode("transport.fwd_p2p_disabled");

    public static final NetMessageCode TRNS_SSH_CPREFIX_NOT_SPECIFIED =
        new NetMessageCode("transport.ssh_cprefix_not_specified");
    
    /**
     * Another nested "test." key, "net.transport.test.message_not_expected". It is registered like
     * every other instance, so getAllMessageCodes includes it.
     */
    public static final NetMessageCode TRNS_TEST_MESSAGE_NOT_EXPECTED =
        new NetMessageCode("transport.test.message_not_expected");
    
    // ------------------------------------------
    //
    // sys codes
    //
    // ------------------------------------------
    public static final NetMessageCode SYS_CONFIG_TRANSPORT = 
        new NetMessageCode("sys.config_transport"); 
    
    /**
     * The sys group uses SYS_ field names with the "sys." segment, for example
     * "net.sys.config_services_transport". The config keys cover transport, services, both
     * together, and three address variants.
     */
    public static final NetMessageCode SYS_CONFIG_SERVICES =
        new NetMessageCode("sys.config_services");
    
    public static final NetMessageCode SYS_CONFIG_SERVICES_TRANSPORT = 
        new NetMessageCode("sys.config_services_transport");
    
    public static final NetMessageCode SYS_CONFIG_ADDRESS =
        new NetMessageCode("sys.config_address");
    
    public static final NetMessageCode SYS_CONFIG_LOCAL_ADDRESS = 
        new NetMessageCode("sys.config_local_address"); 
    
    public static final NetMessageCode SYS_CONFIG_REMOTE_ADDRESS = 
        new NetMessageCode("sys.config_remote_address"); 
    
    /**
     * The full key is "net.sys.config_invalid_cmd_timeout". This class holds no timeout value or
     * range check; it supplies only the key.
     */
    public static final NetMessageCode SYS_CONFIG_INVALID_CMD_TIMEOUT =
        new NetMessageCode("sys.config_invalid_cmd_timeout");
    
    /**
     * This is the last constructed instance, and therefore the final element of
     * getAllMessageCodes.
     */
    public static final NetMessageCode SYS_REQ_COMPATIBILITY_MODE =
        new NetMessageCode("sys.req_compatibility_mode");

    /**
     * Running this class as a program initializes it, which constructs and registers every
     * constant above, and then returns without doing anything else.
     */
    public static void main(String[] args)
    {
    }
    
}
