/*
 * Holds the plugin's settings and per-player account data. Construction writes defaults for
 * missing keys in main.config, saves it, and copies the values into public fields the commands
 * read. Player records live in main.data under keys prefixed by the UUID string (password, lastip,
 * lastlogin, forcelogin), and each setter saves the data file at once. Passwords are stored as
 * salted PBKDF2 hashes; a plain stored value is accepted once and then replaced by a hash.
 */
package norvero.flashpin.conf;

import norvero.flashpin.FlashPIN;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SettingsManager {
	/**
	 * Prefix marking a hashed value; the full stored form is pbkdf2$<Base64 salt>$<Base64 hash>.
	 */
	private static final String HASHED = "pbkdf2$";

	FlashPIN main;

	public boolean requireloginonsameip;
	public boolean notifyonincorrectpass;
	public boolean kickonincorrectpass;
	public boolean allowadmincommands;
	public boolean everyoneneedspassword;
	public int minimumlength;

	public ArrayList<String> notallowedpass;

	public SettingsManager(FlashPIN inst) {
		this.main = inst;
		this.init();
	}

	public void init() {
		createConfig();
		loadConfig();
		main.getLogger().info("SettingsManager initialized.");
	}

	private void createConfig() {
		try {

			// Only absent keys get a default, so values an admin edited survive; saving afterwards
			// makes the defaults appear in the file.
			if (main.config.get("settings.require-login-on-same-ip") == null) {
				main.config.set("settings.require-login-on-same-ip", true);
			}
			if (main.config.get("settings.notify-on-incorrect-pass") == null) {
				main.config.set("settings.notify-on-incorrect-pass", false);
			}
			if (main.config.get("settings.kick-on-incorrect-pass") == null) {
				main.config.set("settings.kick-on-incorrect-pass", true);
			}
			if (main.config.get("settings.allow-admin-commands") == null) {
				main.config.set("settings.allow-admin-commands", true);
			}
			if (main.config.get("settings.everyone-needs-password") == null) {
				main.config.set("settings.everyone-needs-password", true);
			}
			if (main.config.get("settings.minimum-password-length") == null) {
				main.config.set("settings.minimum-password-length", 4);
			}
			main.config.saveConfig();
		} catch (Exception e) {
			main.getLogger().info("[FlashPIN] Error while creating configuration:");
			e.printStackTrace();
		}
	}

	private void loadConfig() {
		try {
			requireloginonsameip = main.config.getBoolean("settings.require-login-on-same-ip");
			notifyonincorrectpass = main.config.getBoolean("settings.notify-on-incorrect-pass");
			kickonincorrectpass = main.config.getBoolean("settings.kick-on-incorrect-pass");
			allowadmincommands = main.config.getBoolean("settings.allow-admin-commands");
			everyoneneedspassword = main.config.getBoolean("settings.everyone-needs-password");
			minimumlength = main.config.getInt("settings.minimum-password-length");
		} catch (Exception e) {
			main.getLogger().info("[FlashPIN] Error while loading configuration:");
			e.printStackTrace();
		}
	}

	/**
	 * Both files are re-read before defaults are filled in again and the fields refreshed.
	 */
	public void reloadConfig() {
		main.config.reloadConfig();
		main.data.reloadConfig();
		createConfig();
		loadConfig();
	}

	public String getPassword(UUID uuid) {
		try {
			return main.data.getString(uuid.toString() + ".password");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean checkPassword(UUID uuid, String enteredPassword) {
		String password = getPassword(uuid);
		if (!password.startsWith(HASHED)) {
			// Saved before passwords were hashed, or written by hand: compare it as it is, then keep it hashed
			if (!password.equals(enteredPassword))
				return false;
			// A matching plain value is rewritten as a fresh salted hash, so the next check takes
			// the hashed path.
			updatePassword(uuid, enteredPassword);
			return true;
		}
		// Base64 output never contains '$', so a value written by updatePassword splits into the
		// prefix, the salt and the hash.
		String[] parts = password.split("\\$");
		// The entered password is hashed with the stored salt and compared using
		// MessageDigest.isEqual, whose time does not depend on where the bytes differ.
		return MessageDigest.isEqual(Base64.getDecoder().decode(parts[2]),
				hash(enteredPassword, Base64.getDecoder().decode(parts[1])));
	}

	public boolean doesUserHavePassword(UUID uuid) {
		try {
			if (main.data.get(uuid + ".password") != null) {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	public void updatePassword(UUID uuid, String password) {
		// A new 16-byte salt on each call makes the same password produce a different stored
		// string each time; 16 bytes encode to 24 Base64 characters.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		main.data.set(uuid.toString() + ".password", HASHED + Base64.getEncoder().encodeToString(salt) + "$"
				+ Base64.getEncoder().encodeToString(hash(password, salt)));
		main.data.saveConfig();
	}

	private static byte[] hash(String password, byte[] salt) {
		try {
			// 65536 iterations and a 256-bit key length give a 32-byte result, which encodes to 44
			// Base64 characters.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			// Wraps the checked exception, raised if the algorithm is unavailable or the key spec
			// is rejected, so callers need not handle it.
			throw new IllegalStateException(e);
		}
	}

	public String findUserIp(UUID uuid) {
		// Returns an empty string rather than null when no IP has been recorded.
		if (main.data.getString(uuid.toString() + ".lastip") == null) {
			return "";
		} else {
			return main.data.getString(uuid.toString() + ".lastip");
		}
	}

	public void logUserIp(UUID uuid, String ip) {
		main.data.set(uuid + ".lastip", ip);
		main.data.saveConfig();
	}

	public String findLastLogin(UUID uuid) {
		return main.data.getString(uuid + ".lastlogin");
	}

	public void setLastLogin(UUID uuid) {
		// Stored as text in month/day/year order with 24-hour time in the server's default time
		// zone.
		main.data.set(uuid + ".lastlogin", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
		main.data.saveConfig();
	}

	public boolean isRegisterForced(UUID uuid) {
		try {
			// Any exception while reading is treated as not forced.
			return main.data.getBoolean(uuid + ".forcelogin");
		} catch (Exception e) {
			return false;
		}
	}

	public void removeForceRegister(UUID uuid) {
		try {
			main.data.removeKey(uuid + ".forcelogin");
			main.data.saveConfig();
		} catch (Exception e) {
			main.getLogger().info("Error removing force register for " + uuid);
		}
	}

	public void forceRegister(UUID uuid) {
		main.data.set(uuid + ".forcelogin", true);
		main.data.saveConfig();
	}

}
