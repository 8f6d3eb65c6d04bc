/*
 * Assembles the conversion chain that turns command values, mostly text, into the typed objects
 * named by the registered converters (hosts, users, rules, plans, components and more), and turns
 * such objects back into text or IDs. The constructor registers one-way converters in a single
 * DirectHandler. It then reuses that same instance, together with one DiscoverHandler, IDHandler
 * and EnumHandler, inside two SerialHandler lists that differ only in whether the Object2String
 * fallback comes last. Each list is wrapped in its own SafeHandler, the second also inside a
 * CollectionHandler, and both are added to this handler ahead of the bare fallback. The only input
 * is an optional date pattern that shapes the date converters and those built on them.
 */
package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.ui.catdb.converters.Category2CategoryID;
import com.ellebex.rolloutexpress.ui.catdb.converters.CategoryID2Category;
import com.ellebex.rolloutexpress.ui.catdb.converters.String2Category;
import com.ellebex.rolloutexpress.ui.catdb.converters.String2CategoryID;
import com.ellebex.rolloutexpress.ui.catdb.converters.String2CategoryIDSet;
import com.ellebex.rolloutexpress.ui.componentdb.converters.Component2ComponentID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentID2Component;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentTypeRef2ComponentTypeRefID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentTypeRefID2ComponentTypeRef;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentVariableSettings2ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.ComponentVariableSettingsID2ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.componentdb.converters.GeneratedVariableSettingsID2GeneratedVariableSettings;
import com.ellebex.rolloutexpress.ui.componentdb.converters.InstalledComponentRef2String;
import com.ellebex.rolloutexpress.ui.componentdb.converters.InstalledResourceRef2String;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2Component;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2ComponentID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2ComponentTypeRef;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2ComponentTypeRefID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2InstalledComponentRef;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2InstalledResourceRef;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2SystemServiceRef;
import com.ellebex.rolloutexpress.ui.componentdb.converters.String2SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.SystemServiceRef2SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.componentdb.converters.SystemServiceRefID2SystemServiceRef;
import com.ellebex.rolloutexpress.ui.converters.Calendar2Date;
import com.ellebex.rolloutexpress.ui.converters.Calendar2String;
import com.ellebex.rolloutexpress.ui.converters.CollectionHandler;
import com.ellebex.rolloutexpress.ui.converters.Date2Calendar;
import com.ellebex.rolloutexpress.ui.converters.Date2String;
import com.ellebex.rolloutexpress.ui.converters.DirectHandler;
import com.ellebex.rolloutexpress.ui.converters.DiscoverHandler;
import com.ellebex.rolloutexpress.ui.converters.EnumHandler;
import com.ellebex.rolloutexpress.ui.converters.Hashtable2String;
import com.ellebex.rolloutexpress.ui.converters.IDHandler;
import com.ellebex.rolloutexpress.ui.converters.Number2Byte;
import com.ellebex.rolloutexpress.ui.converters.Number2Double;
import com.ellebex.rolloutexpress.ui.converters.Number2Float;
import com.ellebex.rolloutexpress.ui.converters.Number2Integer;
import com.ellebex.rolloutexpress.ui.converters.Number2Long;
import com.ellebex.rolloutexpress.ui.converters.Number2Short;
import com.ellebex.rolloutexpress.ui.converters.Object2String;
import com.ellebex.rolloutexpress.ui.converters.SafeHandler;
import com.ellebex.rolloutexpress.ui.converters.SerialHandler;
import com.ellebex.rolloutexpress.ui.converters.String2Boolean;
import com.ellebex.rolloutexpress.ui.converters.String2Byte;
import com.ellebex.rolloutexpress.ui.converters.String2Calendar;
import com.ellebex.rolloutexpress.ui.converters.String2Date;
import com.ellebex.rolloutexpress.ui.converters.String2Double;
import com.ellebex.rolloutexpress.ui.converters.String2Float;
import com.ellebex.rolloutexpress.ui.converters.String2Hashtable;
import com.ellebex.rolloutexpress.ui.converters.String2InputStreamWrapper;
import com.ellebex.rolloutexpress.ui.converters.String2Integer;
import com.ellebex.rolloutexpress.ui.converters.String2Long;
import com.ellebex.rolloutexpress.ui.converters.String2OutputStreamWrapper;
import com.ellebex.rolloutexpress.ui.converters.String2ReaderWrapper;
import com.ellebex.rolloutexpress.ui.converters.String2Short;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;
import com.ellebex.rolloutexpress.ui.converters.String2StringArrayArray;
import com.ellebex.rolloutexpress.ui.converters.String2TimeInterval;
import com.ellebex.rolloutexpress.ui.converters.String2WriterWrapper;
import com.ellebex.rolloutexpress.ui.converters.StringArray2String;
import com.ellebex.rolloutexpress.ui.converters.StringArrayArray2String;
import com.ellebex.rolloutexpress.ui.converters.TimeInterval2String;
import com.ellebex.rolloutexpress.ui.difference.converters.DifferenceSettings2DifferenceSettingsID;
import com.ellebex.rolloutexpress.ui.difference.converters.DifferenceSettings2String;
import com.ellebex.rolloutexpress.ui.difference.converters.DifferenceSettingsID2DifferenceSettings;
import com.ellebex.rolloutexpress.ui.difference.converters.Level2String;
import com.ellebex.rolloutexpress.ui.difference.converters.Scope2String;
import com.ellebex.rolloutexpress.ui.difference.converters.String2DifferenceSettings;
import com.ellebex.rolloutexpress.ui.difference.converters.String2DifferenceSettingsID;
import com.ellebex.rolloutexpress.ui.difference.converters.String2Level;
import com.ellebex.rolloutexpress.ui.difference.converters.String2Scope;
import com.ellebex.rolloutexpress.ui.difference.converters.String2Style;
import com.ellebex.rolloutexpress.ui.difference.converters.Style2String;
import com.ellebex.rolloutexpress.ui.executor.converters.String2StepDescriptionContainer;
import com.ellebex.rolloutexpress.ui.executor.converters.String2StepDescriptionContainerArray;
import com.ellebex.rolloutexpress.ui.executor.converters.TaskID2TaskInfo;
import com.ellebex.rolloutexpress.ui.folderdb.converters.Folder2FolderID;
import com.ellebex.rolloutexpress.ui.folderdb.converters.FolderID2Folder;
import com.ellebex.rolloutexpress.ui.folderdb.converters.String2Folder;
import com.ellebex.rolloutexpress.ui.folderdb.converters.String2FolderID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.AppInstance2AppInstanceID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.AppInstance2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.AppInstanceID2AppInstance;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.AppTypeCriteria2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.AttributeCriteriaList2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.Host2HostID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.Host2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostID2Host;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostIDArrayArray2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostSearch2HostSearchID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostSearch2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostSearchID2HostSearch;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostSet2HostSetID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostSet2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostSetID2HostSet;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostType2HostTypeID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostType2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.HostTypeID2HostType;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.PhysicalCriteria2String;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2AppInstance;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2AppInstanceID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2AppTypeCriteria;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2AttributeCriteriaList;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2Host;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostIDArrayArray;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostIDSet;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSearch;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSearchID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSearchIDSet;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSet;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSetID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSetIDSet;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostType;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostTypeID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostTypeVarList;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2PhysicalCriteria;
import com.ellebex.rolloutexpress.ui.net.converters.RoxAddress2String;
import com.ellebex.rolloutexpress.ui.net.converters.String2RoxAddress;
import com.ellebex.rolloutexpress.ui.node.converters.String2UpgradeTaskID;
import com.ellebex.rolloutexpress.ui.plandb.converters.ExecutionPlan2ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.plandb.converters.ExecutionPlanID2ExecutionPlan;
import com.ellebex.rolloutexpress.ui.plandb.converters.String2ExecutionPlan;
import com.ellebex.rolloutexpress.ui.plandb.converters.String2ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.plugindb.converters.Plugin2PluginID;
import com.ellebex.rolloutexpress.ui.plugindb.converters.PluginID2Plugin;
import com.ellebex.rolloutexpress.ui.plugindb.converters.String2Plugin;
import com.ellebex.rolloutexpress.ui.plugindb.converters.String2PluginID;
import com.ellebex.rolloutexpress.ui.rule.converters.RuleID2RuleMetaData;
import com.ellebex.rolloutexpress.ui.rule.converters.RuleMetaData2RuleID;
import com.ellebex.rolloutexpress.ui.rule.converters.String2CriteriaShorthand;
import com.ellebex.rolloutexpress.ui.rule.converters.String2RuleID;
import com.ellebex.rolloutexpress.ui.rule.converters.String2RuleMetaData;
import com.ellebex.rolloutexpress.ui.userdb.converters.Group2GroupID;
import com.ellebex.rolloutexpress.ui.userdb.converters.GroupID2Group;
import com.ellebex.rolloutexpress.ui.userdb.converters.Permission2PermissionID;
import com.ellebex.rolloutexpress.ui.userdb.converters.PermissionID2Permission;
import com.ellebex.rolloutexpress.ui.userdb.converters.String2Group;
import com.ellebex.rolloutexpress.ui.userdb.converters.String2GroupID;
import com.ellebex.rolloutexpress.ui.userdb.converters.String2Permission;
import com.ellebex.rolloutexpress.ui.userdb.converters.String2PermissionID;
import com.ellebex.rolloutexpress.ui.userdb.converters.String2User;
import com.ellebex.rolloutexpress.ui.userdb.converters.String2UserID;
import com.ellebex.rolloutexpress.ui.userdb.converters.User2UserID;
import com.ellebex.rolloutexpress.ui.userdb.converters.UserID2User;

/**
 * Because the constructor calls addHandler on itself, each instance ends up with exactly three
 * entries, added in this order: a SafeHandler over baseHandler, a CollectionHandler over a second
 * SafeHandler over elementHandler, and genericHandler.
 */
public class ExecutorHandler extends SerialHandler {
    /**
     * dateFormat may be null; both setFormat calls are then skipped, and String2Date and
     * Date2String keep whatever format they are constructed with. A non-null pattern goes to both
     * directions at once. String2Calendar, Calendar2String and String2TimeInterval are handed
     * those same configured objects, so one argument governs the date text handled here.
     */
    public ExecutorHandler(String dateFormat) {
        // this handler handles terminal classes, which do not ever
        // need to recurse
        DirectHandler exactHandler = new DirectHandler();
        // add math converters
        exactHandler.addConverter(new Number2Byte());
        // Together with Number2Byte above, the Number group covers six targets: Byte, Short,
        // Integer, Long, Float and Double, all registered in the one DirectHandler.
        exactHandler.addConverter(new Number2Short());
        exactHandler.addConverter(new Number2Integer());
        exactHandler.addConverter(new Number2Long());
        exactHandler.addConverter(new Number2Float());
        exactHandler.addConverter(new Number2Double());
        // The String group covers the same six numeric types as the Number group above, so each of
        // those types appears once with a Number source and once with a String source.
        exactHandler.addConverter(new String2Byte());
        exactHandler.addConverter(new String2Short());
        exactHandler.addConverter(new String2Integer());
        exactHandler.addConverter(new String2Long());
        exactHandler.addConverter(new String2Float());
        exactHandler.addConverter(new String2Double());

        // add stream converters
        exactHandler.addConverter(new String2ReaderWrapper());
        exactHandler.addConverter(new String2WriterWrapper());
        exactHandler.addConverter(new String2InputStreamWrapper());
        // The four stream wrappers are registered only in the String-to-wrapper direction; no
        // wrapper-to-String converter is added anywhere in this constructor.
        exactHandler.addConverter(new String2OutputStreamWrapper());

        // add boolean converters
        exactHandler.addConverter(new String2Boolean());

        // add date converters
        String2Date string2Date = new String2Date();
        // The null check keeps a missing pattern from being pushed into the converter; with
        // dateFormat null, String2Date is used exactly as constructed.
        if (dateFormat != null) {
            // setFormat is called only here and on the Date2String twin; the converters built from
            // string2Date further down receive no pattern of their own.
            string2Date.setFormat(dateFormat);
        }
        exactHandler.addConverter(string2Date);

        // Date2String is built separately but receives the identical pattern, so text written by
        // it and text read by String2Date are described by the same format string.
        Date2String date2String = new Date2String();
        if (dateFormat != null) {
            date2String.setFormat(dateFormat);
        }
        exactHandler.addConverter(date2String);

        // add Calendar converters
        exactHandler.addConverter(new Calendar2Date());
        // Calendar2Date and Date2Calendar take no format at all, so dateFormat does not affect
        // them.
        exactHandler.addConverter(new Date2Calendar());

        // calendar needs to get its hands dirty with dates
        String2Calendar string2Calendar = new String2Calendar();
        // Reusing string2Date means this step must come after string2Date is declared and
        // configured; moving it above the date block would not compile, because the local would
        // not yet exist.
        string2Calendar.setString2Date(string2Date);
        exactHandler.addConverter(string2Calendar);

        // Calendar2String likewise reuses date2String, so a Calendar is written with the same
        // pattern as a Date.
        Calendar2String calendar2String = new Calendar2String();
        calendar2String.setDate2String(date2String);
        exactHandler.addConverter(calendar2String);

        // string arrays
        String2StringArray string2StringArray = new String2StringArray();
        // string2StringArray is kept in a local because String2StringArrayArray below is handed
        // it; it is also registered on its own, so both single and nested array parsing are
        // present.
        exactHandler.addConverter(string2StringArray);

        StringArray2String stringArray2String = new StringArray2String();
        // stringArray2String is likewise kept in a local for reuse by StringArrayArray2String.
        exactHandler.addConverter(stringArray2String);

        // string array array
        String2StringArrayArray string2StringArrayArray = new String2StringArrayArray();
        // The nested-array parser is given the single-array parser created above instead of a new
        // one.
        string2StringArrayArray.setString2StringArray(string2StringArray);
        exactHandler.addConverter(string2StringArrayArray);

        StringArrayArray2String stringArrayArray2String = new StringArrayArray2String();
        // This mirrors the parsing side: the nested-array writer is handed the single-array writer
        // from above.
        stringArrayArray2String.setStringArray2String(stringArray2String);
        exactHandler.addConverter(stringArrayArray2String);

        // time interval converters
        String2TimeInterval string2TimeInterval = new String2TimeInterval();
        // String2TimeInterval is handed the same String2Date as String2Calendar, so a time
        // interval read from text also uses dateFormat.
        string2TimeInterval.setString2Date(string2Date);
        exactHandler.addConverter(string2TimeInterval);
        
        // TimeInterval2String is constructed with no date converter and no format, so dateFormat
        // has no effect on how intervals are written.
        exactHandler.addConverter(new TimeInterval2String());
        
        // hashtables
        exactHandler.addConverter(new String2Hashtable());
        // The Hashtable converters need no setup and are registered in both directions with text.
        exactHandler.addConverter(new Hashtable2String());
        
        // hostdb converters
        exactHandler.addConverter(new String2Host());
        exactHandler.addConverter(new Host2String());
        exactHandler.addConverter(new String2HostIDArrayArray());
        exactHandler.addConverter(new HostIDArrayArray2String());
        // The three Set parsers (host IDs, host set IDs, host search IDs) are registered only from
        // String; no Set-to-String converter appears in this list.
        exactHandler.addConverter(new String2HostIDSet());
        exactHandler.addConverter(new String2HostSetIDSet());
        exactHandler.addConverter(new String2HostSearchIDSet());
        // HostID2Host and Host2HostID register both directions between the ID type and the object
        // type.
        exactHandler.addConverter(new HostID2Host());
        exactHandler.addConverter(new Host2HostID());

        // From here each host type follows the same set: String to object, object to String, ID to
        // object and object to ID. The matching String-to-ID parsers are grouped separately
        // further down.
        exactHandler.addConverter(new String2HostType());
        exactHandler.addConverter(new HostType2String());
        exactHandler.addConverter(new HostTypeID2HostType());
        exactHandler.addConverter(new HostType2HostTypeID());

        // Host searches here, and host sets below, repeat the host type's four-converter set.
        exactHandler.addConverter(new String2HostSearch());
        exactHandler.addConverter(new HostSearch2String());
        exactHandler.addConverter(new HostSearchID2HostSearch());
        exactHandler.addConverter(new HostSearch2HostSearchID());

        exactHandler.addConverter(new String2HostSet());
        exactHandler.addConverter(new HostSet2String());
        exactHandler.addConverter(new HostSetID2HostSet());
        exactHandler.addConverter(new HostSet2HostSetID());

        // These String-to-ID parsers for hosts, host searches, host sets and host types complete
        // the groups registered above.
        exactHandler.addConverter(new String2HostID());
        exactHandler.addConverter(new String2HostSearchID());
        exactHandler.addConverter(new String2HostSetID());
        exactHandler.addConverter(new String2HostTypeID());

        // App instances get five converters: String to object, String to ID, object to String, ID
        // to object and object to ID.
        exactHandler.addConverter(new String2AppInstance());
        exactHandler.addConverter(new String2AppInstanceID());
        exactHandler.addConverter(new AppInstance2String());
        exactHandler.addConverter(new AppInstanceID2AppInstance());        
        exactHandler.addConverter(new AppInstance2AppInstanceID());

        // Both app type criteria and attribute criteria lists have a String2 and a 2String
        // converter, so each is handled in both directions with text.
        exactHandler.addConverter(new String2AppTypeCriteria());
        exactHandler.addConverter(new String2AttributeCriteriaList());
        exactHandler.addConverter(new AppTypeCriteria2String());
        exactHandler.addConverter(new AttributeCriteriaList2String());

        // Physical criteria follow the same two-way text pattern as the other criteria types.
        exactHandler.addConverter(new String2PhysicalCriteria());
        exactHandler.addConverter(new PhysicalCriteria2String());

        // String2HostTypeVarList is registered only from text, with no reverse converter.
        exactHandler.addConverter(new String2HostTypeVarList());
        
        // userdb converters
        exactHandler.addConverter(new UserID2User());
        // User, Group and Permission each get the same four converters: ID to object, object to
        // ID, String to ID and String to object. None of the three has an object-to-String
        // converter here.
        exactHandler.addConverter(new User2UserID());
        exactHandler.addConverter(new String2UserID());
        exactHandler.addConverter(new String2User());

        exactHandler.addConverter(new GroupID2Group());
        exactHandler.addConverter(new Group2GroupID());
        exactHandler.addConverter(new String2GroupID());
        exactHandler.addConverter(new String2Group());

        exactHandler.addConverter(new PermissionID2Permission());
        exactHandler.addConverter(new Permission2PermissionID());
        exactHandler.addConverter(new String2PermissionID());
        exactHandler.addConverter(new String2Permission());

        // rule converters
        exactHandler.addConverter(new RuleID2RuleMetaData());
        // Rule IDs pair with RuleMetaData rather than with a type named Rule.
        // String2CriteriaShorthand is the one extra in this group and is registered from text
        // only.
        exactHandler.addConverter(new RuleMetaData2RuleID());
        exactHandler.addConverter(new String2RuleID());
        exactHandler.addConverter(new String2RuleMetaData());
        exactHandler.addConverter(new String2CriteriaShorthand());

        // RoxAddress converts in both directions with text, and no ID type is involved.
        exactHandler.addConverter(new RoxAddress2String());
        exactHandler.addConverter(new String2RoxAddress());

        // category converters
        exactHandler.addConverter(new Category2CategoryID());
        // Categories follow the userdb four-converter set and add String2CategoryIDSet for parsing
        // a set of category IDs.
        exactHandler.addConverter(new CategoryID2Category());
        exactHandler.addConverter(new String2Category());
        exactHandler.addConverter(new String2CategoryID());
        exactHandler.addConverter(new String2CategoryIDSet());
        
        // plugin converters
        exactHandler.addConverter(new Plugin2PluginID());
        exactHandler.addConverter(new PluginID2Plugin());
        exactHandler.addConverter(new String2Plugin());
        exactHandler.addConverter(new String2PluginID());
        
        // folder converters
        exactHandler.addConverter(new Folder2FolderID());
        // Plugins above and folders here carry the same four-converter set as users.
        exactHandler.addConverter(new FolderID2Folder());
        exactHandler.addConverter(new String2Folder());
        exactHandler.addConverter(new String2FolderID());
        
        // node converters
        exactHandler.addConverter(new String2UpgradeTaskID());
        
        // executor converters
        exactHandler.addConverter(new TaskID2TaskInfo());
        
        // plan converters
        exactHandler.addConverter(new ExecutionPlanID2ExecutionPlan());
        // Execution plans follow the same four-converter pattern as plugins and folders, with
        // ExecutionPlanID2ExecutionPlan on the line above.
        exactHandler.addConverter(new ExecutionPlan2ExecutionPlanID());
        exactHandler.addConverter(new String2ExecutionPlanID());
        exactHandler.addConverter(new String2ExecutionPlan());
        
        // componentdb converters
        exactHandler.addConverter(new ComponentVariableSettings2ComponentVariableSettingsID());
        // Variable settings, components, system service refs and component type refs each get the
        // four-converter set of ID to object, object to ID, String to ID and String to object.
        exactHandler.addConverter(new ComponentVariableSettingsID2ComponentVariableSettings());
        exactHandler.addConverter(new String2ComponentVariableSettingsID());
        exactHandler.addConverter(new String2ComponentVariableSettings());
        
        exactHandler.addConverter(new ComponentID2Component());
        exactHandler.addConverter(new Component2ComponentID());
        exactHandler.addConverter(new String2ComponentID());
        exactHandler.addConverter(new String2Component());

        exactHandler.addConverter(new SystemServiceRefID2SystemServiceRef());
        exactHandler.addConverter(new SystemServiceRef2SystemServiceRefID());
        exactHandler.addConverter(new String2SystemServiceRefID());
        exactHandler.addConverter(new String2SystemServiceRef());

        exactHandler.addConverter(new ComponentTypeRefID2ComponentTypeRef());
        exactHandler.addConverter(new ComponentTypeRef2ComponentTypeRefID());
        exactHandler.addConverter(new String2ComponentTypeRefID());
        exactHandler.addConverter(new String2ComponentTypeRef());
        
        // GeneratedVariableSettingsID2GeneratedVariableSettings has no reverse or String
        // counterpart registered here.
        exactHandler.addConverter(new GeneratedVariableSettingsID2GeneratedVariableSettings());

        // Installed component and resource refs convert directly to and from text, with no ID
        // converter, in the same way as RoxAddress.
        exactHandler.addConverter(new String2InstalledComponentRef());
        exactHandler.addConverter(new InstalledComponentRef2String());
        exactHandler.addConverter(new String2InstalledResourceRef());
        exactHandler.addConverter(new InstalledResourceRef2String());
        
        //DifferenceSettings converter
        exactHandler.addConverter(new String2DifferenceSettings());
        // DifferenceSettings gets five converters: text in both directions, ID to object, object
        // to ID, and text to ID.
        exactHandler.addConverter(new DifferenceSettings2String());
        exactHandler.addConverter(new DifferenceSettingsID2DifferenceSettings());
        exactHandler.addConverter(new DifferenceSettings2DifferenceSettingsID());
        exactHandler.addConverter(new String2DifferenceSettingsID());
        
        //difference converters
        exactHandler.addConverter(new Level2String());
        // Level, Scope and Style each get a String2 and a 2String converter, so all three are
        // handled both ways with text.
        exactHandler.addConverter(new String2Level());
        exactHandler.addConverter(new String2Scope());
        exactHandler.addConverter(new Scope2String());
        exactHandler.addConverter(new String2Style());
        exactHandler.addConverter(new Style2String());
        
        //executor converters
        exactHandler.addConverter(new String2StepDescriptionContainerArray());
        // Both a single StepDescriptionContainer and an array of them are parsed from text only.
        // These are the last converters added to exactHandler before it is shared by the two
        // handler lists below.
        exactHandler.addConverter(new String2StepDescriptionContainer());
        
        // convert anything to a string
        DirectHandler genericHandler = new DirectHandler();
        // genericHandler holds only Object2String and is used twice: as the final entry of
        // elementHandler and as the last top-level entry of this handler. baseHandler does not
        // include it.
        genericHandler.addConverter(new Object2String());

        // discover handler
        DiscoverHandler discoverHandler = new DiscoverHandler();
    
        // handles IDs
        IDHandler idHandler = new IDHandler();

        // handles enumerations
        EnumHandler enumHandler = new EnumHandler();

        // handle discovery and exact matches
        SerialHandler baseHandler = new SerialHandler();
        // baseHandler lists, in this order, discovery, the exact converters, IDs and enums. The
        // DiscoverHandler, DirectHandler, IDHandler and EnumHandler instances are the same objects
        // later added to elementHandler.
        baseHandler.addHandler(discoverHandler);
        baseHandler.addHandler(exactHandler);
        baseHandler.addHandler(idHandler);
        // Because baseHandler has no Object2String entry, the top-level string fallback sits after
        // the collection stage rather than ahead of it.
        baseHandler.addHandler(enumHandler);        

        // recurse within collections
        SerialHandler elementHandler = new SerialHandler();
        // elementHandler repeats baseHandler's four entries in the same order and then appends
        // genericHandler, so values reached through the collection stage have a string fallback of
        // their own.
        elementHandler.addHandler(discoverHandler);
        elementHandler.addHandler(exactHandler);
        elementHandler.addHandler(idHandler);
        elementHandler.addHandler(enumHandler);        
        // elementHandler is wrapped in its own SafeHandler, separate from the one around
        // baseHandler, and then in the CollectionHandler that becomes this handler's second entry.
        elementHandler.addHandler(genericHandler);

        // do not infinitely recurse
        addHandler(new SafeHandler(baseHandler));

        // get down and dirty with arrays and vectors, etc
        addHandler(new CollectionHandler(new SafeHandler(elementHandler)));

        // as a last resort, convert to string
        addHandler(genericHandler);
    }
}
