package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;

/**
 * <p>
 * This is the Bean which holds the state of objects for rename action
 * Only rename information should  be hold here.
 *
 */
public class RenameBean extends ServletBean {

    //
    //  the local objects that compose the
    //  state of this object
    //
    private String mName = "";
    private String mOriginalName = "";
    private String mFilePath = "";
    private boolean mCloseWindow = false;
    private String mObjectType = "";

    /**
     * Returns the name of the object.
     *
     * @return the name of the object
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the original name of the object.
     *
     * @return the original name of the object
     */
    public String getOriginalName() {
        return mOriginalName;
    }

    /**
     * Returns the file path of the object.
     *
     * @return the file path of the object
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Returns the close window flag.
     *
     * @return the close window flag
     */
    public boolean getCloseWindow() {
        return mCloseWindow;
    }

    /**
     * Returns the type of the object.
     *
     * @return the type of the object
     */
    public String getObjectType() {
        return mObjectType;
    }

    /**
     * Sets the name of the object.
     *
     * @param inName the name of the object
     */
    public void setName( final String inName ) {
        mName = inName;
    }

    /**
     * Sets the original name of the object.
     *
     * @param inName the original name of the object
     */
    public void setOriginalName( final String inName ) {
        mOriginalName = inName;
    }

    /**
     * Sets the close window flag.
     *
     * @param inFlag the close window flag
     */
    public void setCloseWindow( final boolean inFlag ) {
        mCloseWindow = inFlag;
    }

    /**
     * Sets the type of the object.
     *
     * @param inType the type of the object
     */
    public void setObjectType( final String inType ) {
        mObjectType = inType;
    }

    /**
     * Parse the full path name, and separate
     * the name from the rest of the path.
     *
     */
    public void parseFullName() {

        String fullPath = mOriginalName;

        //
        //  if there is a trailing / on the path,
        //  strip it
        //
        if ( fullPath.endsWith( "/" ) ) {

            fullPath = fullPath.substring( 0, fullPath.length() - 1 );
        }

        //
        //  split off the name
        //
        int lastSlashIndex = fullPath.lastIndexOf( "/" );

        //
        //  store the path and name in proper places
        //
        mFilePath = fullPath.substring( 0, lastSlashIndex + 1 );
        mName = fullPath.substring( lastSlashIndex + 1 );
    }

    /**
     * Validates the current object name.
     *
     */
    public boolean validateName() {

        boolean retVal = false;

        try {

            //
            //  validates the name based on the type of
            //  the object being renamed
            //
            if ( "folder".equals( mObjectType ) ||
                 "folders".equals( mObjectType ) ) {

                Folder.validateName( mName );
                retVal = true;
            } else if ( "component".equals( mObjectType ) ||
                        "components".equals( mObjectType ) ) {

                Component.validateName( mName );
                retVal = true;
            } else if ( "plan".equals( mObjectType ) ||
                        "plans".equals( mObjectType ) ) {

                ExecutionPlan.validateName( mName );
                retVal = true;
            }

        } catch ( EllebexException re ) {

            //
            //  there was an error, so this is not
            //  a valid name, do nothing here, return
            //  false and let the handling handle the error
            //
        }

        //
        //  return if the name is valid or not, true means that
        //  it is valid
        //
        return retVal;
    }
}
