package com.ellebex.rolloutexpress;

import com.ellebex.util.executor.Exec;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.PasswordEscape;
import com.ellebex.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Command line utility that manages the private and trust key stores
 * through <code>keytool</code> and encodes passwords.
 */
public class CRKeys
{
	/**
	 * The main method that will parse the command line arguments and do
	 * what the user asks for.
	 *
	 * @param args	the command line arguments specified by the user.
	 */
  public static void main(String[] args)
  {
    // Logging is set up first because getMode can log through Logger.
    Logger.initializeLoggingSystem();
    CRKeys crk = new CRKeys();
    crk.execute(args );
  }


	/**
	 * Private constructor to ensure only one instance of this class is created,
	 * and created through the <code>main</code> method only.
	 */
  private CRKeys()
  {}


	/**
	 * Method to acquire the application home and ensure that the settings
	 * file exists. If not it will exit the JVM with an appropriate message.
	 */
  private void init()
  {
    mAppHome = System.getProperty("rox_home_dir");
    if(mAppHome == null)
    {
      exitWithError("Please set the property 'rox_home_dir'");
    }

		Properties properties = new Properties();
    try
    {
      properties.load(new FileInputStream(new File(new File(mAppHome, "config"), "config.properties")));
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      exitWithError("Error when loading the properties file");
    } 

		// Retrieve the private store path from the config.properties
		// file. If it is not set, use the default location, else
		// use the one in the config file.
		String privateStore = properties.getProperty("net.ssl.private.store.path");
		// An unset or empty path falls back to data/private.store under the application home.
		if (StringUtil.isEmpty(privateStore))
		{
			mPrivateStore = new File(new File(mAppHome, "data"), "private.store");
		}
		else
		{
			mPrivateStore = new File(privateStore);
		}

		// Retrieve the trust store path from the config.properties
		// file. If it is not set, use the default location, else
		// use the one in the config file.
		String trustStore = properties.getProperty("net.ssl.trust.store.path");
		// An unset or empty path falls back to data/trust.store under the application home.
		if (StringUtil.isEmpty(trustStore))
		{
			mTrustStore = new File(new File(mAppHome, "data"), "trust.store");
		}
		else
		{
			mTrustStore = new File(trustStore);
		}
  }


	/**
	 * Method to parse command line arguments and take the user desired action.
	 *
	 * @param args	the command line arguments	passed in by	the user.
	 */
  private void execute(String[] args )
  {
    // Arguments are parsed before the config is read, so an unknown flag shows usage even without
    // rox_home_dir.
    parseArgs( args );

    init();

		// Determine what command was passed in and execute the appropriate method
		if ( mArgValues.containsKey( ARG_CPASS ) )
		{
			changePass();
		}
		else if ( mArgValues.containsKey( ARG_LIST ) )
		{
			list();
		}
		else if ( mArgValues.containsKey( ARG_GENERATE ) )
		{
			generate();
		}
		else if ( mArgValues.containsKey( ARG_IMPORT ) )
		{
			importKey();
		}
		else if ( mArgValues.containsKey( ARG_EXPORT ) )
		{
			exportKey();
		}
		else if ( mArgValues.containsKey( ARG_EPASS) )
		{
			encodePassword();
		}
		else if ( mArgValues.containsKey( ARG_DELETE ) )
		{
			deleteKey();
		}
		else
		{
			printUsage();
		}
  }


	/**
	 * Method to change the passwords of the trust and private stores. It will
	 * first verify that the keystores exist and that the user has provided us
	 * with the correct old password. After verifying the user inputs, it changes
	 * the keypasswords and the storepassword in an emulation of an atomic operation.
	 * The keytool java SDK utility does not provide multi-entry update keystore
	 * operation. Therefore, we implement the emulation of an atomic operation by
	 * first copying the keystores to temp keystores and then changing passwords.
	 */
	private void changePass()
	{
		File verifyStore = null;

		// The purpose is to grab one of the stores and in a non-blank installation
		// we will have atleast one of these stores exist
		if( mPrivateStore.exists() )
		  verifyStore = mPrivateStore;
		else if( mTrustStore.exists() )
		  verifyStore = mTrustStore;
		else
	  	exitWithError("Cannot change password, No keystores initialized");

		String password = getPassword(true);
		String newPassword = getPassword(ARG_NEW_PASSWORD, true);

		// Verify the user inputted passwords by reading in one of the stores.
		if( verifyPass( password, verifyStore ) == 0 )
		  System.err.println( "Verified password..." );
		else
			exitWithError("Invalid password, try again...");

		// Backups sit next to each store so the copy back stays in the same directory. Any
		// leftover backup is removed first so a stale copy is never edited and copied over a real
		// store.
		final File privateBackup = new File(mPrivateStore.getParentFile(), "private.store.backup");
		if(privateBackup.exists())
		{
			if(!privateBackup.delete())
			{
		    exitWithError("Could not deleted " + privateBackup.getAbsolutePath() + ". Please make sure that this file doesn't exist");
			}
		}
		final File trustBackup = new File(mTrustStore.getParentFile(), "trust.store.backup");
		if(trustBackup.exists())
		{
			if(!trustBackup.delete())
			{
				exitWithError("Could not deleted " + trustBackup.getAbsolutePath() + ". Please make sure that this file doesn't exist");
			}
		}
		System.err.println("Creating temporary keystores for changing passwords");
		boolean success = false;
		try
		{
			if(mPrivateStore.exists())
			{
				CopyUtil.copyBinary(mPrivateStore.getAbsolutePath(), privateBackup.getAbsolutePath());
				System.err.println("Created " + privateBackup.getAbsolutePath());
			}

			if(mTrustStore.exists())
			{
				CopyUtil.copyBinary(mTrustStore.getAbsolutePath(), trustBackup.getAbsolutePath());
				System.err.println("Created " + trustBackup.getAbsolutePath());
			}

			// First change the trust store password
			if(mTrustStore.exists())
			{
				System.err.println("Changing trust store password");
				final int status = execKeyTool(new String[] { "-storepasswd", "-new", newPassword, "-storepass", password, "-keystore", trustBackup.getAbsolutePath() });
				if(status != 0)
				{
					System.err.println("Error changing trust store password " + trustBackup.getAbsolutePath());
					// Returning from inside the try still runs the finally block with success
					// false, so the temporary stores are deleted and the JVM exits with status 1.
					// The real keystores are left untouched.
					return;
				}
				else
				{
					System.err.println("Changed trust store password " + trustBackup.getAbsolutePath());
				}
			}

			if(mPrivateStore.exists())
			{
				final String[] aliases = getAliases(privateBackup);
				if(aliases == null)
				{
					return ;
				}

				System.err.println("Changing passwords for " + aliases.length + " aliases");

				String alias = null;
				for (int i = 0; i < aliases.length; i++)
				{
					alias = aliases[i];
					// Change the key password
					int status = execKeyTool(new String[] { "-keypasswd", "-new", newPassword, "-alias", alias, "-keypass", password, "-storepass", password, "-keystore", privateBackup.getAbsolutePath() });
					if(status != 0)
					{
						System.err.println("Error changing key password for alias:" + alias);
						return ;
					}
					else
					{
						System.err.println("Changed key password for alias:" + alias);
					}
				}

				System.err.println("Changing private store password");
				// Change the store password
				int status = execKeyTool(new String[] { "-storepasswd", "-new", newPassword, "-storepass", password, "-keystore", privateBackup.getAbsolutePath() });
				if(status != 0)
				{
					System.err.println("Error changing private store password" + privateBackup.getAbsolutePath());
					return ;
				}
				else
				{
					System.err.println("Changed private store password :" + privateBackup.getAbsolutePath());
				}
			}
			// Mark this operation as a success
			success = true;
		}
		catch(IOException e)
		{
			System.err.println("Error changing password:" + e);
		}
		finally
		{
			// The originals are overwritten only after every keytool step on the backup copies has
			// succeeded. If a copy back fails, the process exits before the deletes, so the backup
			// files stay on disk.
			if(success)
			{
				System.err.println("Copying the temporary keystores with changed passwords onto the actual keystores");
				try
				{
					if(trustBackup.exists())
					{
						CopyUtil.copyBinary(trustBackup.getAbsolutePath(), mTrustStore.getAbsolutePath());
					}
					if(privateBackup.exists())
					{
						CopyUtil.copyBinary(privateBackup.getAbsolutePath(), mPrivateStore.getAbsolutePath());
					}
					System.err.println( "Passwords changed...");
					trustBackup.delete();
					privateBackup.delete();
				}
				catch(IOException e)
				{
					exitWithError("Error copying the temporary stores over, passwords not changed:" + e);
				}
			}
			else
			{
				System.err.println("Change passwords failed, deleting temporary keystores");
				trustBackup.delete();
				privateBackup.delete();
				System.exit(1);
			}
		}
	}


	/**
	 * Method to retrieve the list of aliases in a given keystore.
	 *
	 * @param keyStore	the keystore whose aliases are desired
	 *
	 * @return a string array list of all the aliases contained in the
	 *         provided keystore.
	 */
	private String[] getAliases(final File keyStore)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			execKeyTool(new String[] { "-list", "-keystore", keyStore.getAbsolutePath() }, baos);
			baos.close();

			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
			String line = null;
			Vector aliases = new Vector();

			while((line = reader.readLine()) != null)
			{
				// Only output lines holding "keyEntry" count as aliases, and the alias is the text
				// before the first comma. For example, "node1, ..., keyEntry," gives "node1".
				if(line.indexOf("keyEntry") != -1)
				{
					int idx = line.indexOf(','); 
					if(idx != -1)
					{
						line = line.substring(0, idx);
						if(!StringUtil.isEmpty(line))
						{
							aliases.add(line);
						}
					}
				}
			}
			return (String[]) aliases.toArray(new String[aliases.size()]);
		}
		catch(IOException e)
		{
		  System.err.println("Error listing aliases from keystore:" + keyStore.getAbsolutePath() + ":" + e);
		  // A null result makes changePass return without success, which deletes the temporary
		  // stores and exits.
		  return null;
		}
	}


	/**
	 * This method will be called for generating a new key in the
	 * selected keystore. It prompts the user for appropriate arguments
	 * and then uses those arguments to generate the key in the keystore.
	 */
  private void generate()
  {
    // printUsage exits, so the trust store never reaches keytool -genkey.
    if(mArgValues.containsKey(ARG_TRUST))
    {
      System.err.println("Cannot generate keys into trust store");
      printUsage();
    }

    final File keyStore = getOpnKeyStore();
    verifyFileWritable("Keystore", keyStore, false);

    final String alias = getArgValue(ARG_ALIAS, true);
    final String mode = getArgValue(ARG_MODE, true);
    if(!mode.equalsIgnoreCase(UPSTREAM_ANNOTATION) && !mode.equalsIgnoreCase(DOWNSTREAM_ANNOTATION))
    {
      exitWithError("The value of parameter mode can only be " + UPSTREAM_ANNOTATION + " or " + DOWNSTREAM_ANNOTATION + ".");
    }

    String password = getPassword(true);

    // Generate the DName for the certificate
    final String dname = "CN=" + alias + ", OU=" + mode.toLowerCase() + ", O=Example Corp, L=Springfield, ST=CA, C=US";

    // Defaults are used when the argument is missing or empty: rsa, 2048-bit keys, 365 days.
    final String keyalg = getArgValue(ARG_KEY_ALG, "rsa" );
    final String keysize = getArgValue(ARG_KEY_SIZE, "2048" );
    final String validity = getArgValue(ARG_VALIDITY, "365" );

    // Verify the password only if the trust store exists
    if( !keyStore.exists() && (verifyPass( password, mTrustStore ) != 0))
    {
      exitWithError("The password doesn't match the trust store password");
    }

    System.exit( execKeyTool( new String[]{ "-genkey",
					                      "-alias", alias,
					                      "-keyalg", keyalg,
					                      "-keysize", keysize,
					                      "-dname", dname,
					                      "-validity", validity,
					                      "-keystore", keyStore.getAbsolutePath(),
					                      "-storepass", password } ));
  }


	/**
	 * Method to import a certificate into the trust store.
	 */
  private void importKey()
  {
    // printUsage exits, so nothing is imported into the private store.
    if(mArgValues.containsKey(ARG_PRIVATE))
    {
      System.err.println("Cannot import certifcates into private store");
      printUsage();
    }

    final File keyStore = getOpnKeyStore();
    verifyFileWritable("Keystore", keyStore, false);

    final String alias = getArgValue(ARG_ALIAS, true);
    String file = getArgValue(ARG_FILE, true);
    file = new File(file).getAbsolutePath();
    final String mode = getMode(file);

	  // Use the name of the app home directory to determine whether
		// the app home is an Agent or a CLI.
	  String nodeType = (new File(mAppHome)).getName();
    if (nodeType.equals("agent") && mode.equalsIgnoreCase(DOWNSTREAM_ANNOTATION)) {
      exitWithError("Cannot import certificates with downstream mode into a Remote Agent trust store.");
    }
    if (nodeType.equals("cli") && mode.equalsIgnoreCase(UPSTREAM_ANNOTATION) ) {
      exitWithError("Cannot import certificates with upstream mode into a CLI trust store.");
    }

    String password = getPassword(true);

    // Verify the password only if the private store exists
    if( !keyStore.exists() && (verifyPass( password, mPrivateStore ) != 0))
    {
      exitWithError("The password doesn't match the private store password");
    }

    System.exit( execKeyTool( new String[]{ "-import", "-noprompt",
					                      "-alias", alias,
					                      "-file", file,
					                      "-keystore", keyStore.getAbsolutePath(),
					                      "-storepass", password } ) );
  }


	/**
	 * Method to export a certificate from the private store.
	 */
  private void exportKey()
  {
    final File keyStore = getOpnKeyStore();
    verifyFileReadable("Keystore", keyStore);

    String password = getPassword(false);
    final String alias = getArgValue(ARG_ALIAS, true);
    String file = getArgValue(ARG_FILE, true);
    file = new File(file).getAbsolutePath();

    Vector args = new Vector();
    args.add("-export");
    // -rfc writes the certificate as Base64 text rather than binary.
    args.add("-rfc");
    args.add("-alias");
    args.add(alias);
    args.add("-file");
    args.add(file);
    args.add("-keystore");
    args.add(keyStore.getAbsolutePath());
    // Without a password, keytool runs with no -storepass.
    if(password != null)
    {
      args.add("-storepass");
      args.add(password);
    }

    System.exit(execKeyTool( (String[]) args.toArray(new String[args.size()]) ) );
  }

	/**
	 * Method to print an encoded representation of the provided plain text password
	 */
  private void encodePassword()
  {
    String password = getPassword(false);
    // printUsage exits, so an empty password is never encoded.
    if(StringUtil.isEmpty(password))
    {
      System.err.println("Please specify a value for the password.");
      printUsage();
    }
	  try
	  {
			System.out.println(PasswordEscape.encodePassword(password));
		}
		catch(IOException io)
		{
			System.err.println("Unable to encode password:" + io.toString());
			System.exit(1);
		}
    System.exit(0);
  }

  private void deleteKey()
  {
    final File keyStore = getOpnKeyStore();
    verifyFileWritable("Keystore", keyStore, true);

    final String alias = getArgValue(ARG_ALIAS, true);
    String password = getPassword(true);

    System.exit( execKeyTool( new String[]{ "-delete",
					                      "-alias", alias,
					                      "-keystore", keyStore.getAbsolutePath(),
					                      "-storepass", password } ) );
  }

  private void list()
  {
    final File keyStore = getOpnKeyStore();
    verifyFileReadable("Keystore", keyStore);

    String password = getPassword(false);

    final Vector args = new Vector();
    args.add("-list");
    args.add("-v");
    args.add("-keystore");
    args.add(keyStore.getAbsolutePath());
    if(password != null)
    {
      args.add("-storepass");
      args.add(password);
    }

    System.exit( execKeyTool( (String[]) args.toArray(new String[args.size()]) ) );
  }

  
  private int verifyPass( String password, File keyStore )
  {
    // A missing keystore counts as a match (status 0). keytool's output is shown only when the
    // check fails.
    int status = 0;
		if( keyStore.exists() )
		{
      try
      {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  status = execKeyTool( new String[]{
										  "-list",
										  "-keystore", keyStore.getAbsolutePath(),
										  "-storepass", password },
										baos);
			  baos.close();
			  if(status != 0)
			  {
			    System.out.write(baos.toByteArray());
			  }
      }
      catch(IOException e)
      {
        exitWithError("Error verifying the password with keystore:" + keyStore.getAbsolutePath() + ":" + e);
        return -1;
      }
		}
    return status;
  }
  
  
  private File getOpnKeyStore()
  {
    if(mArgValues.containsKey(ARG_TRUST))
    {
      // Giving both -trust and -private ends in usage, which exits.
      if(mArgValues.containsKey(ARG_PRIVATE))
      {
	    System.err.println("Please specify only one of -trust|-private");
	    printUsage();
      }
      return(mTrustStore);
    }
    else if(mArgValues.containsKey(ARG_PRIVATE))
    {
      return(mPrivateStore);
    }
    else
    {
      exitWithError("Please specify a target keystore {-trust|-private}");
      // exitWithError never returns. The null only satisfies the compiler.
      return(null);
    }
  }

  private void verifyFileReadable(String msgName, File file )
  {
    if(!file.exists())
      exitWithError(msgName + " file doesn't exist:" + file.getAbsolutePath());
    if(!file.canRead())
      exitWithError(msgName + " file is not readable:" + file.getAbsolutePath());
  }
  
  private void verifyFileWritable(String msgName, File file, boolean shouldExist )
  {
    if(!file.exists())
    {
      if(shouldExist)
      {
	    exitWithError(msgName + " file doesn't exist:" + file.getAbsolutePath());
      }
      else
      {
	    if(!file.getParentFile().exists())
	    {
	      exitWithError(msgName + " file cannot be written to, parent directory doesn't exist:" +
			      file.getParentFile().getAbsolutePath());
	    }
	    if(!file.getParentFile().canWrite())
	    {
	      exitWithError(msgName + " file cannot be written to, parent directory is not writable:" +
			      file.getParentFile().getAbsolutePath());
	    }
      }
    }
    else
    {
      if(!file.canWrite())
	exitWithError(msgName + " file is not writable:" + file.getAbsolutePath());
    }
  }
  

  private String getArgValue(String argName, String defaultValue )
  {
    String value = (String) mArgValues.get( argName );
    // An empty value is treated the same as an absent one, so "-keysize" with an empty argument
    // still gets the default.
    if(StringUtil.isEmpty(value))
      return(defaultValue);
    else
      return value;
  }

  private String getArgValue(String argName, boolean notEmpty)
  {
    String value = (String) mArgValues.get( argName );
    // printUsage exits, so a required argument is never returned empty.
    if(StringUtil.isEmpty(value) && notEmpty)
    {
      System.err.println("Please specify value of the argument <" + argName + ">" );
      printUsage();
    }
    return value;
  }

  private String getPassword(boolean verify)
	{
		return getPassword(ARG_PASSWORD, verify);
	}

  private String getPassword(String argName, boolean verify)
	{
  	String pass = (String) mArgValues.get( argName );
  	if(verify)
  	{
			if(pass == null)
      	exitWithError( "Please specify the key store password using " + argName);
			// Passwords of 6 or more characters pass, so "abcdef" is accepted and "abcde" exits.
			// The exit in the null check above keeps this line from dereferencing null.
			if(pass.length() < 6)
				exitWithError( "Invalild password (" + argName + "). The password has to be greater than 6 characters in length");
		}
		return pass;
	}

  private void parseArgs(String[] args)
  {
    for (int i = 0; i < args.length; i++)
    {
      if( BOOLEAN_ARGS.contains( args[i] ) )
      {
		    // For boolean flags only the presence of the key matters. The stored object is a
		    // placeholder.
		    mArgValues.put( args[i], new Object() );
      }
      else if( ARG_ARGS.contains( args[i] ) )
      {
		    if( args.length <= (i+1) )
		    {
		      System.err.println( "Please specify an argument for " + args[i] );
		      printUsage();
		    }
		    // Value-taking flags consume the next token. printUsage exits when the value is
		    // missing, so the index cannot run past the array. A repeated flag keeps its last
		    // value.
		    mArgValues.put( args[i], args[ ++i ] );
      }
      else
      {
		    System.err.println("Unrecognized parameter :" + args[i] );
		    printUsage();
      }
    }
  }


	/**
	 * Method to execute the <code>keytool</code> utility provided by
	 * the Java SDK. The output is directed to <code>System.out</code>.
	 *
	 * @param args	the command line arguments required by <code>keytool</code>
	 *
	 * @return exit status as returned by the <code>keytool</code>
	 */
  private int execKeyTool(String[] args)
  {
    return execKeyTool(args, System.out);
  }


	/**
	 * This method executes the keytool by means of command line process
	 * invocation. Also, the output is directed to the <code>outputStream</code>
	 *
	 * @param args			the command line args to be provided to the <code>keytool</code>
	 * @param outputStream	the <code>OutputStream</code> to which the output should be
	 *                      directed
	 *
	 * @return The exit status as return by the <code>keytool</code>
	 */
  private int execKeyTool(String[] args , OutputStream outputStream )
  {
    final String javaHome = System.getProperty("java.home");
    final File bin = new File(javaHome, "bin");

    final File keyTool = new File(bin, "keytool");
    final String keyToolPath = keyTool.getAbsolutePath();
    Vector argList = new Vector( Arrays.asList(args) );
    argList.add(0, keyToolPath);

    try
    {
      // keytool is taken from the bin directory of the running JVM's java.home, not from the PATH.
      final Process process = Runtime.getRuntime().exec((String[]) argList.toArray(new String[argList.size()]));
      // keytool gets empty input, so any prompt reads end of input instead of waiting. Its error
      // output is discarded.
      final Exec exec = new Exec(process, new ByteArrayInputStream(new byte[]{}), outputStream, new NullOutputStream(), false, -1, -1 );
      return exec.getExitCode();
    }
    catch(Exception e)
    {
      exitWithError("Error executing keytool:" + e);
      return -1;
    }
  }


	/**
	 * Method to read the certificate and determine whether it is an
	 * upstream or a downstream certificate.
	 *
	 * @param fileName	the name of the certificate file.
	 *
	 * @return the value of the first OU entry found in the certificate
	 */
	private String getMode(String fileName)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int status = execKeyTool(new String[] { "-printcert", "-v", "-file", fileName }, baos);

		String mode = null;
		try
		{
			baos.close();

			if(status != 0)
			{
				exitWithError("Unable to read certificate " + fileName + ". Please ensure that the certificate was generated using crkeys -export option.");
			}

			// read back the output and take the mode from the first line
			// that holds an OU entry
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
			String line = null;

			while((line = reader.readLine()) != null)
			{
				int idxStart = line.indexOf(MODE_CARRIER);
				if(idxStart > -1)
				{
					int idxEnd = line.indexOf(' ', idxStart);
					// The mode is the text between "OU=" and one character before the next space,
					// which drops the trailing comma: "OU=upstream, O=..." gives "upstream". An OU
					// with no space after it yields null and exits.
					mode = idxEnd > -1 ? line.substring(idxStart + MODE_CARRIER.length(), idxEnd - 1) : null;
					break;
				}
			}
		}
		catch(IOException ioe)
		{
			if(Logger.isDebugEnabled(this))
			{
				Logger.debug("An error was encountered while reading the certificate " + fileName, this);
			}
		}
		
		if(mode == null)
		{
			exitWithError("Certificate " + fileName + " has unexpected contents. " +
						  "Please ensure that the certificate was generated using crkeys -export option.");
		}
		return mode;
	}


	/**
	 * <code>NullOutputStream</code> defines an <code>OutputStream</code>
	 * that discards everything written to it.
	 */
	private static class NullOutputStream extends OutputStream
	{
		public void write(int b)
		{
		}
	}


	/**
	 * Method to exit the JVM with an appropriate message.
	 *
	 * @param msg	the message to be displayed to the user.
	 */
  private void exitWithError(String msg)
  {
    System.err.println("ERROR:" + msg );
    // Every error path ends the JVM with status 1, so code after a call to this method only
    // satisfies the compiler.
    System.exit(1);
  }


	/**
	 * Method to print the usage information to the user
	 */
  private void printUsage()
  {
    System.err.println("Usage:");
    System.err.println("");
    System.err.println("crkeys -private -generate -mode {upstream|downstream}");
    System.err.println("        -alias node_name [-keyalg keyalg] [-keysize keysize]");
    System.err.println("        [-validity days_valid] -password password");
    System.err.println("");
    System.err.println("crkeys -private -export -file cert_file");
    System.err.println("        -alias node_name [-password password]");
    System.err.println("");
    System.err.println("crkeys -trust -import -file cert_file");
    System.err.println("        -alias node_name -password password");
    System.err.println("");
    System.err.println("crkeys {-private|-trust} -delete");
    System.err.println("        -alias node_name -password password");
    System.err.println("");
    System.err.println("crkeys {-private|-trust} -list [-password password]");
    System.err.println("");
    System.err.println("crkeys -cpass -password oldpassword");
    System.err.println("        -new newpassword");
    System.err.println("");
    System.err.println("crkeys -epass -password plaintextpassword");
    System.err.println("");
    System.err.println("crkeys -help");
    // Usage always ends the process with status 1, even for -help.
    System.exit(1);
  }

  
  /**
   * Maps each flag given to its value string, or to a placeholder object for flags that take no
   * value.
   */
  private HashMap mArgValues = new HashMap();

  private String mAppHome;
  private File   mTrustStore;
  private File   mPrivateStore;

  private static final String ARG_PRIVATE = "-private";
  private static final String ARG_TRUST = "-trust";
  private static final String ARG_GENERATE = "-generate";
  private static final String ARG_ALIAS = "-alias";
  private static final String ARG_MODE = "-mode";
  private static final String ARG_PASSWORD = "-password";
  private static final String ARG_NEW_PASSWORD = "-new";
  private static final String ARG_KEY_ALG = "-keyalg";
  private static final String ARG_KEY_SIZE = "-keysize";
  private static final String ARG_VALIDITY = "-validity";
  private static final String ARG_FILE = "-file";
  private static final String ARG_EXPORT = "-export";
  private static final String ARG_IMPORT = "-import";
  private static final String ARG_DELETE = "-delete";
  private static final String ARG_CPASS = "-cpass";
  private static final String ARG_EPASS = "-epass";
  private static final String ARG_LIST = "-list";
  private static final String ARG_HELP = "-help";

  private static final String MODE_CARRIER = "OU=";
  private static final String UPSTREAM_ANNOTATION = "upstream";
  private static final String DOWNSTREAM_ANNOTATION = "downstream";

  private static final HashSet BOOLEAN_ARGS = new HashSet( Arrays.asList( new String[]{ ARG_PRIVATE, ARG_TRUST, ARG_GENERATE, ARG_EXPORT, ARG_IMPORT, ARG_DELETE, ARG_CPASS, ARG_EPASS, ARG_HELP, ARG_LIST } ) );
  private static final HashSet ARG_ARGS = new HashSet( Arrays.asList( new String[]{ ARG_ALIAS, ARG_MODE, ARG_PASSWORD, ARG_NEW_PASSWORD, ARG_KEY_ALG, ARG_KEY_SIZE, ARG_VALIDITY, ARG_FILE } ) );
}
