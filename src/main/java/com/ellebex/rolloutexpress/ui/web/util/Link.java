/*
 * Builds HTML links or buttons for object actions and decides, when each is built, whether it must
 * be dimmed because the current user lacks a required permission. Every static factory fixes a
 * JavaScript URI, a tooltip, a label, an optional LinkAction and a bitmask of required
 * permissions, then goes through the private constructor. The constructor calls computePermissions
 * once against the supplied LinkContext. renderAsText and the renderAsButton variants then emit
 * markup through Util; a dimmed link has its URI swapped for a warningPopup call that shows the
 * stored permission message, and the same message becomes its tooltip.
 */
package com.ellebex.rolloutexpress.ui.web.util;

import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * Class for automatically creating links (or buttons) for these objects.  It
 * correctly handles dimming links for permissions, and allows use to create
 * dynamically many links with a uniform look and feel.
 *
 */
public class Link {


    /**
     * Only computePermissions sets this; it is never reset, so once a link is dimmed it stays
     * dimmed for every later render.
     */
    private boolean mDimmed = false;


    private String                 mURI;
    private String                 mTip;
    private String                 mName;
    /**
     * Null for links made by simpleLink and for the button form of saveLink and deleteLink. When
     * it is null, a missing plugin permission gets the short message instead of the one that names
     * the object and the action.
     */
    private LinkAction             mActionType;
    /**
     * Stays null unless computePermissions dims the link; each branch that sets mDimmed also
     * assigns this, so a dimmed link always has a message to show.
     */
    private String                 mMessage;
    /**
     * Picks actionLink or standardLink styling in renderAsText; the renderAsButton methods ignore
     * it.
     */
    private boolean                mIsActionLink = true;






    // ==============================================================================
    // Static methods
    // ==============================================================================



    //
    // simple page linking
    //

    public static Link createLink(String localname,
                                  int dimbits,
                                  LinkContext linkContext) {

        // The local name is placed verbatim between single quotes, so "foo" gives "javascript:
        // sendHiddenForm('foo'); void (0);" and a null name gives an empty call, "javascript:
        // sendHiddenForm(); void (0);".
        String js = "javascript: sendHiddenForm(";
        if (localname != null) {
            js = js + "'" + localname + "'";
        }

        js += "); void (0);";

        // Made through simpleLink, so there is no action type and a plugin-permission denial shows
        // only the short message.
        return simpleLink(js,
                          "Create new " + linkContext.getObjectType().toStringSingular(),
                          ApplicationResources.getMessage("button.create"),
                          dimbits,
                          true,
                          linkContext);
    }







    //
    // standard object actions (e.g. save, saveas, rename, move, delete)
    //

    public static Link saveLink(LinkContext linkContext,
                                int dimbits,
                                boolean aButton) {
        LinkAction a = null;
        // A button gets no action type and therefore the short plugin message if dimmed; a text
        // link gets SAVED, which allows the detailed singular or plural message.
        if (aButton == false) a = LinkAction.SAVED;
        return new Link("javascript:sendForm('save'); void(0);",
                        "Save changes",
                        ApplicationResources.getMessage("button.save"),
                        a,
                        dimbits,
                        true,
                        linkContext);
    }






    public static Link deleteLink(LinkContext linkContext,
                                  int dimbits,
                                  boolean aButton,
                                  String localname) {
        LinkAction a = null;
        if (aButton == false) a = LinkAction.DELETED;
        // Unlike saveLink, the caller's string is used as the URI unchanged, so it must already be
        // a complete href or javascript: call.
        return new Link(localname,
                        "Delete this " + linkContext.getObjectType().toStringSingular(),
                        ApplicationResources.getMessage("button.delete"),
                        a,
                        dimbits,
                        true,
                        linkContext);
    }








    public static Link saveAsLink(LinkContext linkContext, int dimbits) {
        // Has no action type, so a plugin denial produces only the short message; the caller's
        // dimbits decide which checks apply.
        return simpleLink("javascript:sendForm('saveas'); void(0);",
                          "Save changes as new " + linkContext.getObjectType().toStringSingular(),
                          ApplicationResources.getMessage("button.saveas"),
                          dimbits,
                          true,
                          linkContext);
    }






    public static Link singleMoveLink(LinkContext linkContext) {
        // Needs write on both the plugin and the folder. MOVED lets a plugin denial name the
        // object and the action; a folder denial uses the folder message, which names the user
        // login.
        return complexLink("javascript:doMovePopup(); void(0);",
                           "Move " + linkContext.getObjectType().toStringSingular() + " to another folder",
                           ApplicationResources.getMessage("button.move"),
                           LinkAction.MOVED,
                           LinkContext.WRITE_ON_PLUGIN | LinkContext.WRITE_ON_FOLDER,
                           true,
                           linkContext);
    }




    public static Link singleRenameLink(LinkContext linkContext) {
        return complexLink("javascript:doRenamePopup(); void(0);",
                           "Rename this " + linkContext.getObjectType().toStringSingular(),
                           ApplicationResources.getMessage("button.rename"),
                           LinkAction.RENAMED,
                           LinkContext.WRITE_ON_PLUGIN | LinkContext.WRITE_ON_FOLDER,
                           true,
                           linkContext);
    }




    public static Link singleFolderedDeleteLink(LinkContext linkContext) {
        // Fills in the default script that posts the form with the 'delete' command, then hands
        // off to the overload.
        String md = "javascript:sendForm('delete'); void(0);";
        return singleFolderedDeleteLink(linkContext, md);
    }
    /**
     * Lets the caller supply a different delete script while keeping the same label, tooltip and
     * required permissions.
     */
    public static Link singleFolderedDeleteLink(LinkContext linkContext, String md) {
        return complexLink(md,
                           "Delete this " + linkContext.getObjectType().toStringSingular(),
                           ApplicationResources.getMessage("button.delete"),
                           LinkAction.DELETED,
                           LinkContext.WRITE_ON_PLUGIN | LinkContext.WRITE_ON_FOLDER,
                           true,
                           linkContext);
    }








    //
    // bulk object actions (e.g. move, delete, apply categories)
    //


    public static Link bulkMoveLink(LinkContext linkContext) {
        // IN_FLAT_VIEW in the mask means a missing folder write permission does not dim this link
        // while the context is in flat view. Passing false for isActionLink makes renderAsText use
        // standard link styling.
        return complexLink("javascript: popupMovePrompt('bulk'); void(0);",
                           "Move checked " + linkContext.getObjectType().toStringPlural(),
                           "move...",
                           LinkAction.MOVED,
                           LinkContext.WRITE_ON_PLUGIN | LinkContext.WRITE_ON_FOLDER | LinkContext.IN_FLAT_VIEW,
                           false,
                           linkContext);
    }




    public static Link bulkDeleteLink(LinkContext linkContext,
                                      int dimbits,
                                      String jsfunction) {
        // The caller supplies both the script and the permission mask; the link carries no action
        // type.
        return simpleLink(jsfunction,
                          "Delete checked " + linkContext.getObjectType().toStringPlural(),
                          "delete...",
                          dimbits,
                          false,
                          linkContext);
    }







    public static Link bulkDeleteLink(LinkContext linkContext,
                                      int dimbits) {
        // Same as the three-argument form, with a default script that posts the form with
        // 'delete'.
        return simpleLink("javascript: sendForm('delete'); void(0);",
                          "Delete checked " + linkContext.getObjectType().toStringPlural(),
                          "delete...",
                          dimbits,
                          false,
                          linkContext);
    }









    public static Link bulkFolderedDeleteLinkPopup(LinkContext linkContext) {
        // Opens a confirmation popup rather than posting straight away. The flat-view exception
        // applies here as it does for bulkMoveLink.
        return complexLink("javascript: popupDeletePrompt('bulk'); void(0);",
                           "Delete checked " + linkContext.getObjectType().toStringPlural(),
                           "delete...",
                           LinkAction.DELETED,
                           LinkContext.WRITE_ON_PLUGIN | LinkContext.WRITE_ON_FOLDER | LinkContext.IN_FLAT_VIEW,
                           false,
                           linkContext);
    }






    public static Link bulkFolderedApplyCategoriesLink(String checkboxID,
                                                       LinkContext linkContext) {
        // The checkbox ID is spliced into the script between single quotes. The mask has no
        // WRITE_ON_PLUGIN bit, so the plugin check never dims this link.
        return simpleLink("javascript: doApplyCategoriesPopup('bulk','" + checkboxID + "'); void(0);",
                          "Apply categories to checked " + linkContext.getObjectType().toStringPlural(),
                          "apply categories...",
                          LinkContext.WRITE_ON_FOLDER | LinkContext.IN_FLAT_VIEW,
                          false,
                          linkContext);
    }












    // ==============================================================================
    // Constructors
    // ==============================================================================

    public static Link simpleLink(String uri,
                                  String tip,
                                  String name,
                                  int minDimbits,
                                  boolean isActionLink,
                                  LinkContext linkContext) {
        // Same as complexLink with a null action type, so only the short plugin message can be
        // chosen.
        return new Link(uri,
                        tip,
                        name,
                        null,
                        minDimbits,
                        isActionLink,
                        linkContext);
    }


    public static Link complexLink(String uri,
                                   String tip,
                                   String name,
                                   LinkAction actionType,
                                   int minDimbits,
                                   boolean isActionLink,
                                   LinkContext linkContext) {
        // The only public way to set an action type together with an arbitrary permission mask.
        return new Link(uri,
                        tip,
                        name,
                        actionType,
                        minDimbits,
                        isActionLink,
                        linkContext);
    }





    /**
     * Permissions are evaluated only here, so later changes to the LinkContext do not affect an
     * existing Link.
     */
    private Link(String uri,
                 String tip,
                 String name,
                 LinkAction actionType,
                 int minDimbits,
                 boolean isActionLink,
                 LinkContext linkContext) {
        mURI = uri;
        mTip = tip;
        mName = name;
        mActionType = actionType;
        mIsActionLink = isActionLink;
        // Must run after mActionType is assigned, because computePermissions reads it to choose
        // the plugin message.
        computePermissions(linkContext, minDimbits);
    }







    /**
     * Walks a fixed-priority else-if chain over the permission bits that needsPerm reports as
     * required by minLevels. The first required permission the context lacks decides the message,
     * and no later check is evaluated. For example, with WRITE_ON_PLUGIN | WRITE_ON_FOLDER
     * required and both missing, only the plugin message is stored. If no required permission is
     * missing, the link stays undimmed and mMessage stays null.
     */
    private void computePermissions(LinkContext linkContext,
                                    int minLevels) {

        // The login is passed as the argument to most messages so they can name the user; the
        // object type and the singular flag are used only by the plugin branch.
        String userLogin = linkContext.getUserLogin();
        LinkObject object = linkContext.getObjectType();
        boolean isSingular = linkContext.getIsSingularContext();

        // Plugin write is checked first, so it wins over every other missing permission.
        if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_PLUGIN) &&
            !linkContext.getWriteOnPlugin()) {

            mDimmed = true;

            // The detailed message needs both an object type and an action. isSingular picks the
            // singular or plural form of the object name, for example "Delete this X" versus
            // checked Xs in bulk views.
            if ((object != null) && (mActionType != null)) {
                if (isSingular) {
                    mMessage = ApplicationResources.getMessage("permission.msg.pluginsingular",
                                                               object.toStringSingular(),
                                                               mActionType.getAsString());
                } else {
                    mMessage = ApplicationResources.getMessage("permission.msg.pluginplural",
                                                               object.toStringPlural(),
                                                               mActionType.getAsString());
                }
            } else {
                // Fallback message that needs no arguments.
                mMessage = ApplicationResources.getMessage("permission.msg.plugin.short");
            }

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_FOLDER) &&
                   !linkContext.getWriteOnFolder()) {
            // Once this branch is entered, the else-if chain skips all later checks, even when
            // flat view suppresses the dimming here; for example, a missing
            // CHECKIN_CURRENT_ON_FOLDER is then not checked.
            if (LinkContext.needsPerm(minLevels,LinkContext.IN_FLAT_VIEW) && linkContext.getFlatView()) {
                ; // don't care if user has write on folder; they're in flat view
            } else {
                mDimmed = true;
                mMessage = ApplicationResources.getMessage("permission.write.folder", userLogin);
            }

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_PARENT_FOLDER) &&
                   !linkContext.getWriteOnParentFolder()) {

            // Required by links that change the folder that contains the object.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write.parent.folder", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.EXECUTE_ON_FOLDER) &&
                   !linkContext.getExecuteOnFolder()) {

            // The execute message is shared with the DIFF_RUN check further down.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.execute", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.AUTORUN_ON_FOLDER) &&
                   !linkContext.getAutoRunOnFolder()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.autorun", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.EXECUTE_ON_SYSTEM_FOLDER) &&
                   !linkContext.getExecuteOnSystemFolder()) {

            // The system-folder execute permission has its own message key, separate from plain
            // folder execute.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.execute.system.folder", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_ANY_FOLDER) &&
                   !linkContext.getWriteOnAnyFolder()) {

            // Applies when the action needs write permission on at least some folder rather than
            // on the current one.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write.anyfolder", userLogin);



        } else if (LinkContext.needsPerm(minLevels, LinkContext.CHECKIN_CURRENT_ON_FOLDER) &&
                   !linkContext.getCheckinCurrentOnFolder()) {
            // Same flat-view exception as the folder-write branch: the link must declare
            // IN_FLAT_VIEW and the context must be in flat view for the missing permission to be
            // ignored.
            if (LinkContext.needsPerm(minLevels,LinkContext.IN_FLAT_VIEW) && linkContext.getFlatView()) {
                ; // don't care wheter user has checkin current on folder; they're in flat view
            } else {
                mDimmed = true;
                mMessage = ApplicationResources.getMessage("permission.checkincurrent", userLogin);
            }



        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_DIFFS) &&
                   !linkContext.getWriteOnDiffs()) {

            // This and the write checks below, for rules, hosts, host searches, host sets, host
            // types, users, groups, component types and system services, all share the generic
            // write message, so the popup does not say which object kind was refused.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.DIFF_RUN) &&
                   !linkContext.getDiffRun()) {

            // A refused diff run reuses the execute message.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.execute", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_RULES) &&
                   !linkContext.getWriteOnRules()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_HOSTS) &&
                   !linkContext.getWriteOnHosts()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_HOST_SEARCHES) &&
                   !linkContext.getWriteOnHostSearches()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_HOST_SETS) &&
                   !linkContext.getWriteOnHostSets()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_HOST_TYPES) &&
                   !linkContext.getWriteOnHostTypes()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_USERS) &&
                   !linkContext.getWriteOnUsers()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_GROUPS) &&
                   !linkContext.getWriteOnGroups()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_COMPONENT_TYPES) &&
                   !linkContext.getWriteOnComponentTypes()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.WRITE_ON_SYSTEM_SERVICES) &&
                   !linkContext.getWriteOnSystemServices()) {

            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.write", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.IS_TASK_OWNER) &&
                   !linkContext.getIsTaskOwner()) {

            // Only the task owner passes; everyone else sees the task-cancel message.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.task.cancel", userLogin);

        } else if (LinkContext.needsPerm(minLevels, LinkContext.COMPONENT_INSTALLED) &&
                   !linkContext.getComponentInstalled()) {

            // This checks a state of the component rather than a user right, but it dims the link
            // and shows the warning the same way.
            mDimmed = true;
            mMessage = ApplicationResources.getMessage("permission.component.notinstalled", userLogin);

        }
    }






    /**
     * Picks one of four Util renderers from two flags: dimmed or not, and action link or standard
     * link.
     */
    public String renderAsText() {
        String retval = null;

        if (mDimmed == false) {
            if (mIsActionLink) {
                retval = Util.actionLink(mURI,
                                         mTip,
                                         mName);
            } else {
                retval = Util.standardLink(mURI,
                                           mTip,
                                           mName);
            }
        } else {
            // Replaces the real target so that clicking only opens a warning. The header and the
            // message are escaped for use inside single-quoted JavaScript strings. The field
            // itself is overwritten, so after this the original URI cannot be recovered from this
            // object.
            mURI = "javascript:warningPopup('" + Util.escapeJavascript(ApplicationResources.getMessage("permission.header")) + "', '" + Util.escapeJavascript(mMessage) + "'); void(0);";
            // The tooltip becomes the permission message, so hovering explains why the link is
            // inactive.
            mTip = mMessage;
            if (mIsActionLink) {
                retval = Util.dimmedActionLink(mURI,
                                               mTip,
                                               mName);
            } else {
                retval = Util.dimmedLink(mURI,
                                         mTip,
                                         mName);
            }
        }

        return retval;
    }





    /**
     * Renders the link as a button with target.
     *
     */
    public String renderAsButton() {
        // Rendered with a target and no extra script.
        return renderAsButton(true,null);
    }


    /**
     * Rendered with a target plus the caller's script, which is passed through to
     * Util.standardButton.
     */
    public String renderAsButton(String js) {
        return renderAsButton(true, js);
    }


    /**
     * Renders the link as a button without a target.
     *
     */
    public String renderAsUntargetedButton() {
        // Rendered untargeted with no extra script.
        return renderAsButton(false,null);
    }


    /**
     * Rendered untargeted with the caller's script.
     */
    public String renderAsUntargetedButton(String js) {
        return renderAsButton(false, js);
    }




    /**
     * Renders the link as a button.
     *
     */
    public String renderAsButton(boolean withTarget, String js) {
        // Unlike renderAsText, this passes the dimmed flag to Util so one renderer handles both
        // states, and it ignores mIsActionLink.
        String retval = null;

        if (mDimmed) {
            // Rebuilds the same warning URI as renderAsText; the result depends only on mMessage,
            // so rendering a link more than once gives the same output.
            mURI = "javascript:warningPopup('" + Util.escapeJavascript(ApplicationResources.getMessage("permission.header")) + "', '" + Util.escapeJavascript(mMessage) + "'); void(0);";
            mTip = mMessage;
        }

        // withTarget is the only thing that chooses between the targeted and untargeted Util
        // renderers.
        if (withTarget) {
            retval = Util.standardButton(mURI,
                                         mTip,
                                         mName,
                                         mDimmed,js);
        } else {
            retval = Util.standardButtonUntargeted(mURI,
                                                   mTip,
                                                   mName,
                                                   mDimmed,js);
        }

        return retval;
    }



    /**
     * Public names for the resource keys of the permission messages. computePermissions and the
     * render methods write the same key strings as literals, so a changed key must be updated in
     * both places.
     */
    static final public String MSG_PERMISSION_HEADER                    = "permission.header";
    static final public String MSG_PERMISSION_PLUGIN_SINGULAR           = "permission.msg.pluginsingular";
    static final public String MSG_PERMISSION_PLUGIN_PLURAL             = "permission.msg.pluginplural";
    static final public String MSG_PERMISSION_PLUGIN_SHORT              = "permission.msg.plugin.short";
    static final public String MSG_PERMISSION_SYSTEM                    = "permission.system";
    static final public String MSG_PERMISSION_ADMIN                     = "permission.admin";
    static final public String MSG_PERMISSION_WRITE                     = "permission.write";
    static final public String MSG_PERMISSION_CHECKIN_CURRENT           = "permission.checkincurrent";
    static final public String MSG_PERMISSION_AUTORUN                   = "permission.autorun";
    static final public String MSG_PERMISSION_EXECUTE                   = "permission.execute";
    static final public String MSG_PERMISSION_EXECUTE_SYSTEM_FOLDER     = "permission.execute.system.folder";
    static final public String MSG_PERMISSION_WRITE_ON_FOLDER           = "permission.write.folder";
    static final public String MSG_PERMISSION_WRITE_ON_PARENT_FOLDER    = "permission.write.parent.folder";
    static final public String MSG_PERMISSION_WRITE_ON_ANY_FOLDER       = "permission.write.anyfolder";
    static final public String MSG_PERMISSION_TASK_CANCEL               = "permission.task.cancel";
    static final public String MSG_PERMISSION_COMPONENT_NOT_INSTALLED   = "permission.component.notinstalled";


}
