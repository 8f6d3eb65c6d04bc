/*
 * Finds and creates the single Windows implementation of the abstract process, environment, drive,
 * file and reboot operations declared below. On the first getInstance call, it builds a class
 * loader over lib/platform/win32 under a home directory read from system properties. It then calls
 * a static register method and a static loadLibrary method by reflection, and only then loads and
 * instantiates the implementation class, caching it. getUpgradeLibraryPath uses the same home
 * directory, or sDLLDir when set, to find native libraries, preferring the newest upgrade
 * directory.
 */
package com.ellebex.util.platform.windows;

import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;
import com.ellebex.util.ClassLoaderFactory;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.regex.RegEx;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

public abstract class WindowsServices {

	/**
	 * Synchronized on the class, so two first calls cannot both build an instance; if the build
	 * throws, sServices stays null and the next call tries again.
	 */
	public static synchronized WindowsServices getInstance()
			throws WindowsServicesException {
		if (!PlatformUtil.isWin32()) {
			throw PackageInfo.createCannotGetInstance();
		}
		if (sServices != null) {
			return sServices;
		}
		sServices = getWinServicesInstance();
		return sServices;
	}

	private static synchronized WindowsServices getWinServicesInstance()
			throws WindowsServicesException {
		if (! PlatformUtil.isWin32()) {
			throw PackageInfo.createCannotGetInstance();
		}
		WindowsServices baseService = null;
		Class mainClass = null;
		// Set again on every build attempt; a non-null rox_winutils_dir replaces rox_home_dir,
		// e.g. rox_home_dir C:\rox with no override gives C:\rox\lib\platform\win32.
		sHomeDir = System.getProperty("rox_home_dir");
		try {
			
			String winutilsDir = System.getProperty("rox_winutils_dir");
			if (winutilsDir != null) {
				sHomeDir = winutilsDir;
			}
			// getCanonicalFile can throw IOException, which is reported below as a class-load
			// failure.
			File libDir = new File(new File(new File(sHomeDir,"lib"), "platform"), "win32")
					.getCanonicalFile();
			// A missing directory is only logged here; loading still goes on.
			if (!libDir.exists() || !libDir.isDirectory()) {
				if (Logger.isErrorEnabled(WindowsServices.class)){
					Logger.error(libDir + " is not a valid CenterRun installation directory", WindowsServices.class);
				}
			}

			// The parent is this class's loader, so the loaded implementation can be cast to this
			// WindowsServices type.
			ClassLoader loader = ClassLoaderFactory.createLoader(libDir, WindowsServices.class.getClassLoader());
			// Order is fixed: register, then loadLibrary, then the implementation class; a failure
			// in either earlier step throws before the implementation is loaded.
			registerJacoUtil(loader);
			loadJacoLib(loader);
			mainClass = loader
					.loadClass(WINDOWS_SERVICES_IMPL_CLASS);
			// Class.newInstance needs an accessible no-argument constructor, otherwise
			// InstantiationException or IllegalAccessException is wrapped below.
			baseService = (WindowsServices) mainClass.newInstance();
		}catch (IOException ioe){
		    throw PackageInfo.createCannotLoadClass(ioe);
		}catch (ClassNotFoundException cnfe) {
		    throw PackageInfo.createCannotLoadClass(cnfe);
		} catch (InstantiationException ine) {
			throw PackageInfo.createCannotLoadClass(ine);
		} catch (IllegalAccessException iae) {
			throw PackageInfo.createCannotLoadClass(iae);
		}
		return baseService;
	}

	/**
	 * The register method must be a declared, no-argument, static void method; otherwise the
	 * cause-less exception is thrown, and anything register itself throws arrives wrapped in
	 * InvocationTargetException.
	 */
	private static void registerJacoUtil(ClassLoader loader)
			throws WindowsServicesException {
		
		try{
			Class regClass = loader.loadClass(JACO_UTIL_INTEG_CLASS);
			Method registerMethod = regClass.getDeclaredMethod("register");
			if (!Modifier.isStatic(registerMethod.getModifiers()) ||
					!registerMethod.getReturnType().equals(Void.TYPE)){
				throw PackageInfo.createCannotRegister();
			}
			registerMethod.invoke(null);
		}catch (ClassNotFoundException cnfe) {
		    throw PackageInfo.createCannotRegister(cnfe);
		} catch (NoSuchMethodException nsme) {
			throw PackageInfo.createCannotRegister(nsme);
		} catch (IllegalAccessException ilae) {
			throw PackageInfo.createCannotRegister(ilae);
		} catch (InvocationTargetException ite) {
			throw PackageInfo.createCannotRegister(ite);
		}
	}

	/**
	 * Same checks as registerJacoUtil, but for loadLibrary and with the library-loading
	 * exceptions.
	 */
	private static void loadJacoLib(ClassLoader loader)
			throws WindowsServicesException {
		try{
			Class regClass = loader.loadClass(JACO_UTIL_CLASS);
			Method loadMethod = regClass.getDeclaredMethod("loadLibrary");
			if (!Modifier.isStatic(loadMethod.getModifiers()) ||
					!loadMethod.getReturnType().equals(Void.TYPE)){
				throw PackageInfo.createCannotLoadJacoBin();
			}
			loadMethod.invoke(null);
		}catch (ClassNotFoundException cnfe) {
		    throw PackageInfo.createCannotLoadJacoBin(cnfe);
		} catch (NoSuchMethodException nsme) {
			throw PackageInfo.createCannotLoadJacoBin(nsme);
		} catch (IllegalAccessException ilae) {
			throw PackageInfo.createCannotLoadJacoBin(ilae);
		} catch (InvocationTargetException ite) {
			throw PackageInfo.createCannotLoadJacoBin(ite);
		}
	}
	/* 
	 * Resolves the path of a native library, preferring the newest upgrade
	 * directory that contains it.
	 */
	public static String getUpgradeLibraryPath(String libraryPath)
	{
		
		// check if there is a different dll path
		File commonUpgradeDir;
		// sDLLDir, when set, wins over the home directory for both the upgrade search and the
		// fallback path.
		String dllDir;
		if (sDLLDir != null) {
			dllDir = sDLLDir;
		}else{
			dllDir= sHomeDir;
		}
		commonUpgradeDir = 
		new File(new File(
					new File(
						new File(dllDir,"lib"), "platform"), "win32"), "upgrade");
		// Example: "sub\native" plus suffix S is searched as upgrade/<version>/nativeS and,
		// failing that, returned as <dllDir>\lib\platform\win32\sub\nativeS.
		libraryPath = new StringBuffer()
		.append(libraryPath)
		.append(PlatformUtil.getLibrarySuffix()).toString();
		
		if (Logger.isDebugEnabled(WindowsServices.class)) {
			// Only the directory's last name is logged, not its full path.
			Logger.debug("looking for :" + libraryPath + "in the directory- "+commonUpgradeDir.getName() , WindowsServices.class);
		}
		String returnValue = searchForUpgradeLibrary(commonUpgradeDir, libraryPath);
		if (returnValue != null) {
			return returnValue;
		}
		File fileName = new File(new File(new File(new File(dllDir,"lib"), "platform"), "win32"), libraryPath);
		return fileName.getAbsolutePath();
	}
	
	private static void setDLLPath(String path)
	{ 
		sDLLDir = path;
		
	}
	
	/*
	 * This helper method can be used to browse upgrades directories and figure out the
	 * library path for any NT upgrades
	 */
	private static String searchForUpgradeLibrary(File searchDir, String libraryPath)
	{
		
		// Returning null makes the caller fall back to the non-upgrade path.
		if(searchDir == null || !searchDir.exists())
		{
			return null;
		}
		// listFiles returns null when the directory cannot be read.
		File[] upgrades = searchDir.listFiles(ClassLoaderFactory.UpgradeDirFilter.INSTANCE);
		if(upgrades == null)
		{
			if (Logger.isDebugEnabled(WindowsServices.class)) {
				Logger.debug("Unable to list files in " + searchDir.getAbsolutePath(), WindowsServices.class);
			}
			
			return null;
		}
		// Inverse version order puts the newest upgrade first, so the first match found is the
		// newest.
		Arrays.sort(upgrades, VersionComparator.INVERSE_INSTANCE);
		// Only the file name is kept, so directory parts of libraryPath are ignored inside upgrade
		// directories.
		libraryPath = new File(libraryPath).getName();
		for(int i=0; i < upgrades.length; i++)
		{
			
			File upgradeLibrary = new File(upgrades[i], libraryPath);
			if (Logger.isDebugEnabled(WindowsServices.class)) {
				Logger.debug("checking for :"+upgradeLibrary, WindowsServices.class);
			}
			// A directory with the library's name does not count as a match.
			if (upgradeLibrary.exists() && upgradeLibrary.isFile()) {
				return upgradeLibrary.getAbsolutePath();
			}
		}
		return null;
	}
	/**
	 * Guarded by the class lock taken in getInstance.
	 */
	private static WindowsServices sServices = null;

	public abstract Vector getProcessInfo(RegEx regEx);
	public abstract void doReboot(
	) throws Exception;
	public abstract String[] getEnvironInfo() throws InterruptedException;
	public abstract long getDriveFreeSpace(File inDrive);
	public abstract File[] getDrivesInfo();
	public abstract String deleteFile(File file);
	
	/**
	 * Assigned only while building the instance, so before that getUpgradeLibraryPath sees null
	 * here unless sDLLDir is set.
	 */
	private static String sHomeDir;
	// when set, overrides the home directory for locating native libraries
	private static String sDLLDir;

	/**
	 * These class names are resolved only through the loader created over lib/platform/win32.
	 */
	private static final String JACO_UTIL_INTEG_CLASS = "com.ellebex.util.platform.win32.jacozoom.JacoUtilWinServicesIntegrator";

	private static final String JACO_UTIL_CLASS = "com.ellebex.util.platform.win32.jacozoom.JacoUtil";

	private static final String WINDOWS_SERVICES_IMPL_CLASS = "com.ellebex.util.platform.win32.WindowsServicesImpl";
}
