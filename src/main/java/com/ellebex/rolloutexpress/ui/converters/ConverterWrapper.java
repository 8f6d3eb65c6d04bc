/*
 * Wraps a Converter and finds its "convert" method by reflection. The constructor rejects any
 * converter whose convert returns void or does not take exactly one parameter. It records the
 * parameter type as the source class and the return type as the destination class. matches then
 * compares requested types against these, and apply invokes the method on the wrapped converter.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.reflect.MethodUtil;

import java.lang.reflect.Method;

//===========================================================================
/**
 * Wraps a converter and invokes its single-argument "convert" method
 * by reflection.
 *
 */
public class ConverterWrapper {
    //======================================================================
    // MEMBERS
    //======================================================================
    private Class mSrcClass;
    private Class mDstClass;
    private Converter mConverter;
    private Method mMethod;

    //======================================================================
    // CONSTRUCTORS
    //======================================================================

    public ConverterWrapper(Converter converter) {
        mConverter = converter;
        // Only the method named "convert" is looked up, so a converter class must expose exactly
        // one usable convert that takes one argument.
        mMethod = MethodUtil.findMethod(mConverter.getClass(), "convert");
        Class returns = mMethod.getReturnType();
        if (returns.equals(ClassUtil.VOID_OBJ_CLS) ||
            returns.equals(ClassUtil.VOID_PRM_CLS)) {
            PackageInfo.throwSignatureMismatch();
        }

        Class [] param = mMethod.getParameterTypes();
        if ( param.length != 1){
            PackageInfo.throwSignatureMismatch(param.length);
        }

        // Both classes are stored as returned by ClassUtil.getObjectClass, and matches compares
        // requested classes against these stored values.
        mSrcClass = ClassUtil.getObjectClass(param[0]);
        mDstClass = ClassUtil.getObjectClass(mMethod.getReturnType());
    }

    public ConverterWrapper(Class converterClazz) {
        this( (Converter)ClassUtil.createObject(converterClazz,
                                              Converter.class) );
    }

    //======================================================================
    // PUBLIC METHODS
    //======================================================================

    public boolean matches(Class srcClass, Class dstClass) {
        // Source classes match contravariantly and destination classes covariantly: a
        // String-to-Integer converter matches (String, Number) because Number is assignable from
        // Integer, but it does not match (Object, Integer).
        return mSrcClass.isAssignableFrom(srcClass) &&
               dstClass.isAssignableFrom(mDstClass);
    }
    public Object apply(Object src) throws Exception{
        if ( Logger.isDebugEnabled(this) ){
            Logger.debug("Applying '" + mConverter + "' to '" + src + "'",
                         this );
        }
        // The debug message is built only when debug logging is enabled, so the string
        // concatenation is skipped otherwise.
        return MethodUtil.invokeMember(mMethod, mConverter, src);
    }
}
