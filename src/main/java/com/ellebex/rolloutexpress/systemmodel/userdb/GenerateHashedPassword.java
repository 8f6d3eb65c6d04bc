package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;

/**
 * Runnable main() class used to generate a hashed password.  Possible
 * exit codes:
 *
 *   ILLEGAL_USAGE - wrong command line arguments
 *   ILLEGAL_INPUT - UserDBException - invalid input
 *   UNKNOWN_ERROR - other caught exception
 *
 */
public class GenerateHashedPassword
{

  private static final int ILLEGAL_USAGE = -1;
  private static final int UNKNOWN_ERROR = -2;
  private static final int ILLEGAL_INPUT = 1;


  public static void main(String[] args)
  {
     //
     // read the password from stdin
     // 

     // redirect stdout, so we can send out the password
     // and nothing else
     PrintStream origStdout = System.out;
     // Any other output written to stdout is swallowed in memory, so only the hash reaches the
     // real stdout through origStdout.
     PrintStream newStdout = new PrintStream(new ByteArrayOutputStream());
     System.setOut(newStdout);

     // get the user name
     if (args.length != 2 ||
	 !args[0].equals("-u")) {
	 // stderr is not redirected, so usage and error messages still appear.
	 System.err.println("Usage: GenerateHashedPassword -u <username>");
	 System.exit(ILLEGAL_USAGE);
     }
     String userName = args[1];

     // read the password
     BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
     try {
	 // Only the first line of stdin is read; at end of input it is null and goes on to
	 // validatePassword.
	 String password = in.readLine();
	 String hash = generateHashedPassword(userName, password);
	 origStdout.println(hash);
     } catch (UserDBException e) {
	 // illegal input
	 System.err.println(e.getMessage());
	 System.exit(ILLEGAL_INPUT);
     } catch (IOException e) {
	 System.err.println(e.getMessage());
	 System.exit(UNKNOWN_ERROR);
     }
  }

  public static String generateHashedPassword(String username, String password)
      throws UserDBException
  {
     // check the password.
     UserServicesImpl.validatePassword(password);

     // hash the password
     String passwordHash = null;
     try {
	 passwordHash  = new DigestStringHasher().hash(username, password).toString();
     } catch (NoSuchAlgorithmException e) {
	 // This exits the JVM rather than returning, even when called outside main.
	 System.err.println(e.getMessage());
	 System.exit(UNKNOWN_ERROR);
     }

     return passwordHash;
  }
}
