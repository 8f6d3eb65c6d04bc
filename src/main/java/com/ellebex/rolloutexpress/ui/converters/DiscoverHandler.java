package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.string.StringUtil;

//===========================================================================
/**
 * Finds converters in the repository, or discovers them by the
 * naming convention Src2Dst in the source or destination package.
 *
 */
public class DiscoverHandler
    extends RepositoryHandlerBase
{
    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public DiscoverHandler() {
        super();
    }


    //======================================================================
    // METHODS
    //======================================================================

    private ConverterWrapper discover(String packageName,
                                      String srcName,
                                      String dstName){
        ConverterWrapper w;
        try{
            // Builds the name as package.Src2Dst; for example, package "a" with ConfigValue and
            // String gives "a.ConfigValue2String".
            w = new ConverterWrapper(
                    ClassUtil.findClass(
                        packageName + "." + srcName + "2" + dstName)                );
        } catch (NoClassDefFoundError ex ){
            // A missing class means there is no converter in this package. Other failures are not
            // caught.
            return null;
        }

        // Added to the repository so that the next search finds it without loading the class
        // again.
        addConverter(w);
        return w;
    }

    protected ConverterWrapper find(Class srcClass, Class dstClass){
        // Search the repository for any converters added earlier
        ConverterWrapper w = search(srcClass, dstClass);
        if (w != null) {
            return w;
        }

        // no converters yet, lets go looking for them...
        String [] srcName = StringUtil.split(
                                ClassUtil.getClassName(srcClass.getName()), '.');


        String [] dstName = StringUtil.split(
                                ClassUtil.getClassName(dstClass.getName()), '.');

        // first try the src package name by default, for
        // example ConfigValue2String
        w = discover(srcName[0],srcName[1], dstName[1]);
        // The source package is tried first, and the destination package only when that fails.
        if ( w != null) {
            return w;
        }

        // didn't find one, check the dst package now,
        // for example ConfigInstance2String

        return discover(dstName[0], srcName[1], dstName[1]);
    }

}
