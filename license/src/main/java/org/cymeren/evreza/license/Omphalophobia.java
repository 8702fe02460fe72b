/*
 * Manages licenses that arrive as Base64 text and are decrypted with RSA using a fixed embedded
 * public key. Accepted license strings are kept in user Preferences, and parsed copies are kept in
 * a static list. A static initializer registers the Bouncy Castle provider, builds the cipher and
 * key, then reparses every stored string. initialize registers an instance on the command bus, and
 * handleCommand then classifies keys, creates licenses through an HTTP server, adds or removes
 * stored licenses, lists them per system and checks whether a matching, current, same-language
 * license exists. The cipher, key, list and preferences node are static and shared by every
 * instance and helper.
 */
package org.cymeren.evreza.license;

import de.evreza.EvreZa;
import de.evreza.EvreZaLoader;
import de.evreza.EvreZaPlugin;
import de.evreza.core.ActivationKey;
import de.evreza.core.CommandBus;
import de.evreza.core.CommandBusListener;
import de.evreza.core.CommandResult;
import de.evreza.core.CommandType;
import de.evreza.core.License;
import de.evreza.core.RoleplayingSystem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Serves both as plugin entry point and as command bus listener; because all license state is
 * static, the instance registered in initialize and any other instance see the same licenses.
 */
public class Omphalophobia implements CommandBusListener, EvreZaPlugin {

	private static final Logger logger = LogManager.getLogger("babylon.license");

	// Armored public key used to decrypt license strings
	private static final String PUBKEY = "-----BEGIN PGP MESSAGE-----\nVersion: BCPG v1.51\n\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4TxJp1lJNR7R56s8DzwLOAu7b\nmOayZaZgTrQDemaDbimgXX74Eho+WR6h84Tiw4aJgsa5FEaFPjHPYo0+PsieHDB3\nLA/pBdLiahvO+3oI9vFWlDlTXywmNqRTcNDjmtH+gHGqIj/BJ5WQ/zgxubxNL6qZ\n15/VOgrNJth632PKNQIDAQAB\n=Iuo2\n-----END PGP MESSAGE-----";

	//-------------------------------------------------------------------
	private static Preferences PREF;
	/**
	 * Parsed licenses held in memory: filled from preferences at class load, appended by
	 * addLicense, shrunk by removeLicense, and scanned by the LICENSE_LIST and
	 * LICENSE_VERIFICATION commands.
	 */
	private static List<License> licenses;

	/**
	 * Shared RSA cipher from the "BC" provider; every decrypt path calls init with publicKey right
	 * before doFinal, so no state from an earlier call carries over.
	 */
	private static Cipher rsa;

	/**
	 * Built once from PUBKEY by readKey and used only in DECRYPT_MODE.
	 */
	private static PublicKey publicKey;

	//--------------------------------------------------
	static {
		// The provider must be registered first, because getInstance("RSA","BC") looks it up by
		// the name "BC".
		try {
			Security.addProvider(new BouncyCastleProvider());
			rsa = Cipher.getInstance("RSA","BC");
			publicKey = readKey();
		} catch (IOException e) {
			// A key decoding failure is only logged; class loading goes on, and the stored
			// licenses are still read below.
			logger.fatal("Could not decode public key for licenses",e);
		} catch (Exception e) {
			logger.fatal("Could not initialize crypto framework - license management not working",e);
		}
		// The node must exist before loadLicenseStrings runs on the next step, which reads every
		// key under it.
		PREF = Preferences.userRoot().node("/org/cymeren/babylon/licenses");

		// Parse all loaded license strings
		licenses = new ArrayList<>();
		// Each stored string is decrypted and parsed; strings that fail are logged and left out of
		// the list but stay in preferences.
		for (String licenseString : loadLicenseStrings()) {
			try {
				License parsed = parseLicense(licenseString);
				if (parsed!=null)
					licenses.add(parsed);
			} catch (Exception e) {
				logger.error("Found invalid license string: "+licenseString);
			}
		}
	}

	//-------------------------------------------------------------------
	private enum LicenseResult {
		/**
		 * Returned by createLicense when the server answers HTTP 200.
		 */
		KEY_GENERATED,
		/**
		 * Returned for HTTP 208; handleCommand reports it with code 1 instead of 0.
		 */
		KEY_EXISTED,
		/**
		 * Returned for HTTP 404.
		 */
		ACTIVATION_INVALID,
		/**
		 * Returned for HTTP 500, after the first line of the error body is logged.
		 */
		SERVER_ERROR,
		/**
		 * Returned for any other status code and for any IOException during the request.
		 */
		INTERNAL_ERROR
	}

	//-------------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		// Sample encoded license for a manual run; parseLicense throws IllegalArgumentException if
		// it does not decrypt with the embedded key.
		String keyString = "TM7T4uySozDVzJeJw0B7wkyWzSzpsbRnNEaKBlLgu88peOkV2fLFLU9njJe1ArThN1C2XgpA/WRsj6HfUpiybmksgqqqwuM8vIDqoU5/JGJ+tlHapmLFiYKU7sEFQFTnVP9Z74SH9zzwZGcqZCIVnushzEd7NlcamldozqtWnIk=";

		Omphalophobia impl = new Omphalophobia();
		License lic = parseLicense(keyString);
		System.out.println("Parsed "+lic);

		// Runs a verification with a null source and the value "MAGIC" against the licenses loaded
		// by the static initializer.
		CommandResult result = impl.handleCommand(null, CommandType.LICENSE_VERIFICATION, RoleplayingSystem.SPLITTERMOND, "MAGIC");
		System.out.println("result = "+result.wasSuccessful());
	}

	//-------------------------------------------------------------------
	private static PublicKey readKey() throws IOException {
		// Strips the ASCII armor with ArmoredInputStream and passes the raw bytes to an RSA
		// KeyFactory as an X.509 encoded public key spec.
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(PUBKEY.getBytes());
			InputStream in = new ArmoredInputStream(bin);
			// The buffer is sized from available() on the armored stream and filled by a single
			// read call.
			byte[] encodedPublicKey = new byte[in.available()];
			in.read(encodedPublicKey);
			in.close();

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
			return keyFactory.generatePublic(publicKeySpec);
		} catch (Exception e) {
			// Any failure, checked or not, is wrapped so the static initializer sees one exception
			// type.
			throw new IOException(e);
		}
	}

	//--------------------------------------------------
	private static Collection<String> loadLicenseStrings() {
		// Collects the value of every key under the node; if keys() fails on the backing store,
		// the list comes back empty.
		ArrayList<String> ret = new ArrayList<String>();

		try {
			for (String key : PREF.keys()) {
				ret.add(PREF.get(key, null));
			}
		} catch (BackingStoreException e) {
			logger.error("Failed accessing licenses", e);
			e.printStackTrace();
		}

		return ret;
	}

	//--------------------------------------------------
	static boolean isActivationKey(String licenseString) {
		// Two forms count as activation keys: plain 36-character UUID text, or Base64
		// RSA-encrypted text whose decrypted text starts with "Act|".
		logger.debug("Decode data "+licenseString);
		if (licenseString==null)
			return false;
		// Check if an activation key
		if (licenseString.trim().length()==36 && UUID.fromString(licenseString)!=null) {
			return true;
		}

		// Check if encoded activation key
		try {
			// Otherwise the text is decrypted; bad Base64 (IllegalArgumentException) or a failed
			// decryption yields false, and handleCommand then tries the text as a full license.
			byte[] encoded = Base64.getDecoder().decode(licenseString.getBytes());
			rsa.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] decoded = rsa.doFinal(encoded);
			String value = new String(decoded);
			return value.startsWith("Act|");
		} catch (IllegalArgumentException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
			logger.error("Failed decoding: "+e);
			return false;
		}
	}

	//--------------------------------------------------
	static License parseLicense(String licenseString) {
		// Base64 decoding, enum lookups and number parsing already throw IllegalArgumentException
		// or a subclass of it, and crypto failures and a missing separator are converted to it
		// here, so callers only need to catch that one type.
		try {
			byte[] encoded = Base64.getDecoder().decode(licenseString.getBytes());
			rsa.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] decoded = rsa.doFinal(encoded);

			// Able to decode, so it must be a valid license key - parse parts
			return parseDecodedLicense(new String(decoded));
		} catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | StringIndexOutOfBoundsException e) {
			logger.error("Failed parsing license key - probably invalid.");
			throw new IllegalArgumentException("Invalid license.", e);
		}
	}

	//--------------------------------------------------
	static License parseDecodedLicense(String licenseString) {
		LicenseImpl lic = new LicenseImpl();

		int pos = 0;
		int lastPos = 0;
		// Each of the first six fields must end with '|'; otherwise indexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException, which parseLicense turns into
		// IllegalArgumentException.
		pos = licenseString.indexOf('|');
		String name = licenseString.substring(lastPos, pos);

		lastPos = pos + 1;
		pos = licenseString.indexOf("|", lastPos);
		String mail = licenseString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = licenseString.indexOf("|", lastPos);
		String value = licenseString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = licenseString.indexOf("|", lastPos);
		String rules = licenseString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = licenseString.indexOf("|", lastPos);
		String comp = licenseString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = licenseString.indexOf("|", lastPos);
		String from = licenseString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = licenseString.indexOf("|", lastPos);
		String to = null;
		// The language stays German when the text ends right after the until field.
		String lang = Locale.GERMANY.getLanguage();
		// With no separator after until, the rest of the text is until; otherwise the language
		// runs to the next '|' or the end, and any later fields are ignored.
		if (pos < 0) {
			to = licenseString.substring(lastPos, licenseString.length());
		} else {
			to = licenseString.substring(lastPos, pos);
			lastPos = pos + 1;
			pos = licenseString.indexOf("|", lastPos);
			lang = licenseString.substring(lastPos, (pos < 0) ? licenseString.length() : pos);
		}

		// Empty fields skip their setter, so LicenseImpl keeps its defaults for them.
		if (name.length() > 0) {
			lic.setName(name);
		}
		if (mail.length() > 0) {
			lic.setMail(mail);
		}
		if (value.length() > 0) {
			lic.setValue(value);
		}
		if (rules.length() > 0) {
			// valueOf throws IllegalArgumentException for a name that is not a constant, and the
			// parse fails.
			lic.setSystem(RoleplayingSystem.valueOf(rules));
		}
		// The literal text "null" is treated the same as an empty company field.
		if (comp.length() > 0 && !"null".equals(comp)) {
			lic.setCompany(comp);
		}
		if (from.length() > 0) {
			// from and until must be decimal longs; LICENSE_VERIFICATION compares them with
			// System.currentTimeMillis, and a non-numeric value throws NumberFormatException.
			lic.setFrom(Long.parseLong(from));
		}
		if (to.length() > 0) {
			lic.setUntil(Long.parseLong(to));
		}
		if (lang!=null && lang.length()>0)
			lic.setLanguage(lang);

		logger.debug("Found license "+lic);
		return lic;
	}

	//-------------------------------------------------------------------
	private static ActivationKey parseDecodedActivationKey(String keyString) {
		// Field layout: a leading field that is read but not kept, then system|value|duration|,
		// another field that is discarded, and an optional company that must itself end with '|'.
		// For example, "A|X|ALL|D|z|Co|" gives system X, value ALL, duration D (a Duration
		// constant) and company Co.
		logger.debug("Parse activation key "+keyString);
		ActivationKeyImpl actKey = new ActivationKeyImpl();

		int pos = 0;
		int lastPos = 0;
		pos = keyString.indexOf('|');
		keyString.substring(lastPos, pos);

		lastPos = pos + 1;
		pos = keyString.indexOf("|", lastPos);
		String rules = keyString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = keyString.indexOf("|", lastPos);
		String value = keyString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = keyString.indexOf("|", lastPos);
		String dur = keyString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = keyString.indexOf("|", lastPos);
		keyString.substring(lastPos, pos);
		lastPos = pos + 1;
		pos = keyString.indexOf("|", lastPos);
		String comp = "";
		// When no further '|' follows, the company stays empty and setCompany is not called.
		if (pos>0) {
			comp = keyString.substring(lastPos, pos);
			lastPos = pos + 1;
			pos = keyString.indexOf("|", lastPos);
		}

		if (value.length() > 0) {
			actKey.setValue(value);
		}
		if (rules.length() > 0) {
			actKey.setSystem(RoleplayingSystem.valueOf(rules));
		}
		if (comp.length() > 0) {
			actKey.setCompany(comp);
		}
		if (dur.length() > 0) {
			actKey.setDuration(ActivationKey.Duration.valueOf(dur));
		}

		return actKey;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.core.CommandBusListener#willProcessCommand(java.lang.Object, de.evreza.core.CommandType, java.lang.Object[])
	 */
	@Override
	public boolean willProcessCommand(Object src, CommandType type, Object... values) {
		// Returns true for exactly the six license command types that handleCommand implements and
		// false for every other type.
		switch (type) {
		case LICENSE_TYPE_DETECT:
		case LICENSE_CREATE:
		case LICENSE_ADD:
		case LICENSE_REMOVE:
		case LICENSE_LIST:
		case LICENSE_VERIFICATION:
			return true;
		default:
			return false;
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.core.CommandBusListener#handleCommand(java.lang.Object, de.evreza.core.CommandType, java.lang.Object[])
	 */
	@Override
	public CommandResult handleCommand(Object src, CommandType type, Object... values) {

		// The meaning of values differs per command type; each case casts its entries without
		// checking, so a wrong type or a missing entry throws.
		License lic = null;
		ActivationKey actKey = null;

		switch (type) {
		case LICENSE_TYPE_DETECT:
			// values[0] is the key or license text to classify.
			String value = (String)values[0];
			// Activation keys are resolved online; getActivationKey returns null on any server or
			// I/O failure, so the result can carry a null key.
			if (isActivationKey(value)) {
				logger.debug("is activation key");
				actKey = getActivationKey(value);
				logger.debug("Activation key = "+actKey);
				return new CommandResult(type, actKey);
			} else {
				logger.debug("is real key");
				// Anything that is not an activation key is tried as a full license; if parsing
				// fails, an unsuccessful result is returned instead of an exception.
				try {
					lic  = parseLicense(value);
					return new CommandResult(type, lic);
				} catch (IllegalArgumentException e) {
					return new CommandResult(type, false, "Cannot detect type of license.");
				}
			}

		case LICENSE_CREATE:
			logger.debug("License create ");

			// Check values
			String actKeyString = (String)values[0];
			// Expected values: the activation key text, the ActivationKey object (for example from
			// an earlier detect), the name and the mail address.
			actKey = (ActivationKey)values[1];
			String name = (String)values[2];
			String mail = (String)values[3];

			// Name and mail each need at least six characters, and the mail needs an '@'; these
			// checks run before any network request.
			if (name==null || name.length()<6)
				return new CommandResult(type, false, "Name empty or too short", true);
			if (mail==null || mail.length()<6)
				return new CommandResult(type, false, "Mailaddress empty or too short", true);
			if (mail.indexOf('@')<0)
				return new CommandResult(type, false, "Invalid mail address", true);

			LicenseResult createResult = createLicense(actKeyString, actKey, name, mail);
			logger.debug(" creation result: "+createResult);
			// A success result carries an Object array with a numeric code and a message: 0 for a
			// new license, 1 for one that already existed.
			switch (createResult) {
			case KEY_GENERATED:
				return new CommandResult(type, new Object[] {0, "License generated and mailed"});
			case KEY_EXISTED:
				return new CommandResult(type, new Object[] {1, "Already registered. Resend license to original owner"});
			case ACTIVATION_INVALID:
				return new CommandResult(type, false, "Activation key is invalid", true);
			case SERVER_ERROR:
				return new CommandResult(type, false, "An error occurred on the license server", true);
			default:
				return new CommandResult(type, false, "An error occurred in this client", true);
			}

		case LICENSE_ADD:
			String encoded = (String) values[0];
			try {
				// On success the license is also stored in preferences; for invalid input the
				// message from addLicense ("Invalid license.") is passed back.
				lic = addLicense(encoded);
				return new CommandResult(type, lic);
			} catch (IllegalArgumentException e) {
				return new CommandResult(type, e.getMessage(), Boolean.FALSE);
			}

		case LICENSE_REMOVE:
			// values[0] must be a License; removeLicense finds the stored entry by comparing
			// toString texts.
			lic = (License) values[0];
			try {
				if (removeLicense(lic))
					return new CommandResult(type, Boolean.TRUE);
				return new CommandResult(type, "License not found", Boolean.FALSE);
			} catch (IllegalArgumentException e) {
				return new CommandResult(type, e.getMessage(), Boolean.FALSE);
			}

		case LICENSE_LIST:
			// The requested system is compared by identity, which works for enum constants.
			RoleplayingSystem system = (RoleplayingSystem) values[0];
			List<License> licList = new ArrayList<>();
			for (License tmp : licenses) {
				if (tmp.getSystem()==system)
					licList.add(tmp);
			}
			return new CommandResult(type, licList);

		case LICENSE_VERIFICATION:
			system = (RoleplayingSystem) values[0];
			value = (String) values[1];
			// A fixed system and the value "CORE" are granted at once, without any stored license.
			if (system==RoleplayingSystem.SPLITTERMOND && value.equals("CORE"))
				return new CommandResult(type,  Boolean.TRUE);

			boolean expired=false;
			boolean notValidYet=false;
			boolean wrongLang=false;
			// A license matches when its system is the requested one and its value equals the
			// request or is "ALL". The first match that passes the language, until and from checks
			// returns success. Otherwise the reasons are combined by priority: with one expired
			// match and one for another language, the message is "License expired".
			for (License tmp : licenses) {
				if (tmp.getSystem()==system && (tmp.getValue().equals(value)||"ALL".equals(tmp.getValue())) ) {
					// The license language must equal the JVM default locale's language code, for
					// example "de".
					if (!tmp.getLanguage().equals(Locale.getDefault().getLanguage())) {
						wrongLang=true;
						continue;
					}
					// An until or from of zero or less means no bound on that side.
					if (tmp.getUntil()>0) {
						if (System.currentTimeMillis()>tmp.getUntil()) {
							expired=true;
							continue;
						}
					}
					if (tmp.getFrom()>0) {
						if (System.currentTimeMillis()<tmp.getFrom()) {
							notValidYet=true;
							continue;
						}
					}

					return new CommandResult(type,  Boolean.TRUE);
				}

			}

			if (expired)
				return new CommandResult(type, "License expired", Boolean.FALSE);
			if (notValidYet)
				return new CommandResult(type, "License not valid yet", Boolean.FALSE);
			if (wrongLang)
				return new CommandResult(type, "License for different language", Boolean.FALSE);

			return new CommandResult(type, "No license", Boolean.FALSE);
		default:
			logger.info("\n\nhandleCommand "+type+"  "+Arrays.toString(values));
			return new CommandResult(type, "Not supported", Boolean.FALSE);
		}
	}

	//--------------------------------------------------
	private ActivationKey getActivationKey(String actKeyString) {
		// The request body is the key text plus CRLF; a 200 response's first line must be
		// system|value|duration with an optional |company, for example "X|ALL|D|Co".
		StringBuffer payload = new StringBuffer();
		payload.append(actKeyString+"\r\n");

		byte[] buf = payload.toString().getBytes();

		try {
			URL url = new URL("http://license.example/checkActivate");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// getImplementationVersion returns null when the jar manifest does not set one, and
			// the header then ends in "null".
			con.setRequestProperty("Client", "Babylon "+this.getClass().getPackage().getImplementationVersion());
			con.setDoOutput(true);
			// Only a read timeout of ten seconds is set; connecting uses the connection's default
			// timeout.
			con.setReadTimeout(10 * 1000);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			con.setRequestProperty("charset", "utf-8");
			con.setRequestProperty("Content-Length", Integer.toString(buf.length));
			con.setUseCaches(false);
			// getOutputStream already opens the connection, so the connect() call below has no
			// further effect.
			con.getOutputStream().write(buf);
			logger.info("Write activation key request ("+buf.length+" bytes)");

			con.connect();
			logger.debug("Result = "+con.getResponseCode());
			// 403 means the key is unknown; any other non-200 code has one error line logged; both
			// paths return null.
			switch (con.getResponseCode()) {
			case 200:
				// Proceed
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String msg = in.readLine();
				logger.info("Received "+msg);
				StringTokenizer tok = new StringTokenizer(msg, "|");
				ActivationKeyImpl ret = new ActivationKeyImpl();
				// A malformed line throws from valueOf or nextToken, and that exception is not
				// caught here.
				ret.setSystem(RoleplayingSystem.valueOf(tok.nextToken()));
				ret.setValue(tok.nextToken());
				ret.setDuration(ActivationKey.Duration.valueOf(tok.nextToken()));
				if (tok.hasMoreTokens())
					ret.setCompany(tok.nextToken());
				return ret;
			case 403: // Forbidden
				logger.error("No such activation key");
				return null;
			default:
				in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
				msg = in.readLine();
				logger.info("Received "+msg);
				return null;
			}
		} catch (IOException e) {
			logger.error("Error requesting license", e);
			return null;
		}

	}

	//--------------------------------------------------
	private LicenseResult createLicense(String actKeyString, ActivationKey actKey, String name, String mail) {
		// actKey and its system must be non-null; a null company or duration is sent as the text
		// "null".
		logger.info("createLicense "+actKey);
		// The body is seven CRLF-terminated lines in a fixed order: key text, company, system
		// name, value, duration, name, mail.
		StringBuffer payload = new StringBuffer();
		payload.append(actKeyString+"\r\n");
		payload.append(actKey.getCompany()+"\r\n");
		payload.append(actKey.getSystem().name()+"\r\n");
		payload.append(actKey.getValue()+"\r\n");
		payload.append(actKey.getDuration()+"\r\n");
		payload.append(name+"\r\n");
		payload.append(mail+"\r\n");

		byte[] buf = payload.toString().getBytes();

		try {
			URL url = new URL("http://license.example/activate");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("Client", "Babylon "+this.getClass().getPackage().getImplementationVersion());
			con.setDoOutput(true);
			con.setReadTimeout(10 * 1000);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			con.setRequestProperty("charset", "utf-8");
			con.setRequestProperty("Content-Length", Integer.toString(buf.length));
			con.setUseCaches(false);
			con.getOutputStream().write(buf);

			con.connect();
			logger.debug("Result = "+con.getResponseCode());
			// A status code not listed here falls through to INTERNAL_ERROR, the same as an
			// IOException.
			switch (con.getResponseCode()) {
			case 200:
				// Proceed
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String msg = in.readLine();
				logger.info("Received "+msg);
				return LicenseResult.KEY_GENERATED;
			case 404:
				logger.info("Key invalid");
				return LicenseResult.ACTIVATION_INVALID;
			case 208:
				logger.info("Key resent");
				return LicenseResult.KEY_EXISTED;
			case 500:
				in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
				msg = in.readLine();
				logger.info("Received "+msg);
				return LicenseResult.SERVER_ERROR;
			}
		} catch (IOException e) {
			logger.error("Error requesting license", e);
		}

		return LicenseResult.INTERNAL_ERROR;
	}

	//--------------------------------------------------
	/**
	 * @throws IllegalArgumentException In case license is invalid
	 */
	public static License addLicense(String license) throws IllegalArgumentException {
		// Build license
		try {
			// Parsing comes first, so nothing is added to the list or stored when the string is
			// invalid.
			License lic = parseLicense(license);
			licenses.add(lic);

			// The preference key is "Added" plus system name, license name and today's date in the
			// default locale's short format, so a second license for the same system and name on
			// the same day writes to the same key.
			String key = "Added"+lic.getSystem().name()+lic.getName()+DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis()));
			logger.info("Added license "+lic);
			PREF.put(key, license);

			return lic;
		} catch (Exception e) {
			// Every failure, including a preferences error, becomes an IllegalArgumentException
			// with the message "Invalid license.".
			logger.error("Failed parsing added license - probably invalid.");
			throw new IllegalArgumentException("Invalid license.");
		}
	}

	//--------------------------------------------------
	public static boolean removeLicense(License license) {
		try {
			// Each stored string is parsed again and compared by toString text with the given
			// license; the first match is removed from the list and its preference key is deleted.
			for (String key : PREF.keys()) {
				String val = PREF.get(key, null);
				try {
					License lic = parseLicense(val);
					logger.info("Compare "+license+" with "+lic+"   = "+license.toString().equals(lic.toString()));
					if (license.toString().equals(lic.toString())) {
						logger.warn("Remove license "+license+" with key "+key);
						// List removal relies on License.equals, while the match above used
						// toString equality.
						licenses.remove(license);
						PREF.remove(key);
						return true;
					}
				} catch (Exception e) {
					// Entries that cannot be parsed are logged and skipped, not deleted.
					logger.error("Found unparsable license with key "+key+" at "+PREF);
				}
			}
		} catch (BackingStoreException e) {
			logger.error("Failed accessing licenses", e);
			e.printStackTrace();
		}
		logger.warn("Could not find license to remove: "+license);
		return false;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.EvreZaPlugin#getReadableName()
	 */
	@Override
	public String getReadableName() {
		// Uses the manifest Implementation-Title when it is present, otherwise a fixed name.
		if (this.getClass().getPackage().getImplementationTitle()!=null)
			return this.getClass().getPackage().getImplementationTitle();
		return "License Manager";
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.EvreZaPlugin#getType()
	 */
	@Override
	public EvreZaLoader.FunctionType getType() {
		return EvreZaLoader.FunctionType.LICENSE_CHECK;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.evreza.EvreZaPlugin#initialize(de.evreza.EvreZa)
	 */
	@Override
	public void initialize(EvreZa fwImpl) {
		logger.debug("Initialize Omphalophobia");
		// A new instance is registered rather than this one; because all license state is static,
		// both behave the same.
		CommandBus.registerBusCommandListener(new Omphalophobia());
	}

}
