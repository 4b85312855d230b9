/*
 * Holds the logged-in user's credentials and profile data in a process-wide singleton and persists
 * them in private shared preferences. init must run first: it opens the preference file and calls
 * load. load reads minimum bets, names, fraction size and client code, and decrypts the stored
 * password with SimpleCrypto. Callers change values through the setters, then call store to write
 * them back, or clearAuth to reset memory and remove the stored keys. Restrictions live only in
 * memory and are never persisted.
 */
package com.meldalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldalor.R;
import com.meldalor.model.AuthResponse;
import com.meldalor.model.MinBet;

import java.math.BigDecimal;
import java.util.List;

public class Authorization {

	public static final String SECRET = "ENCRYPTION_SECRET_PLACEHOLDER";
	private static final String LOGIN_KEY = "meldalor-login";
	private static final String PASSWORD_KEY = "meldalor-password";
	private static final String MIN_BET_EXPRESS = "meldalor-minbet-express";
	private static final String MIN_BET_SINGLE = "meldalor-minbet-single";
	private static final String MIN_BET_SYSTEM = "meldalor-minbet-system";
	private static final String MIN_BET_TOTO = "meldalor-minbet-toto";
	private static final String MIN_BET_VARIANT = "meldalor-minbet-variant";
	private static final String MIN_BET_WIN = "meldalor-minbet-win";
	private static final String FIRST_NAME_KEY = "meldalor-firstname";
	private static final String LAST_NAME_KEY = "meldalor-lastname";
	private static final String FRAC_SIZE_KEY = "frac-size";

	/**
	 * prefs stays null until init runs. load, store and clearAuth all depend on it.
	 */
	private static volatile SharedPreferences prefs;
	private static volatile Authorization instance;

	private AuthRequest auth;
	private String firstName;
	private String lastName;
	private MinBet minBet;
    private int fracSize;
	private List<AuthResponse.Restriction> restrictions;

	private Authorization() {
	}

	public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(
                context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
		getInstance().load();
	}

	/**
	 * Creates the instance lazily, but auth stays null until load runs. The credential accessors
	 * therefore need init to have been called first.
	 */
	public static Authorization getInstance() {
		if (instance == null) {
			instance = new Authorization();
		}
		return instance;
	}

	public AuthRequest getAuth() {
		return auth;
	}

	public Authorization setPassword(String password) {
		auth.setPassword(password);
		return this;
	}

	public Authorization setClientCode(long clientCode) {
		auth.setClientCode(clientCode);
		return this;
	}

	public long getClientCode() {
		return auth.getClientCode();
	}

	public String getPassword() {
		return auth.getPassword();
	}

	/**
	 * Authorized means a non-zero client code and a non-null password. An empty password still
	 * counts.
	 */
	public synchronized boolean isAuthorized() {
		return auth.getClientCode() != 0 && auth.getPassword() != null;
	}

	/**
	 * Memory is reset first, then the stored keys are removed. FRAC_SIZE_KEY is not in the removal
	 * list, so the next load reads back the stored fraction size, while memory now holds 0.
	 */
	public synchronized void clearAuth() {
		setClientCode(0);
		setPassword(null);
		setFirstName(null);
		setLastName(null);
		setMinBet(null);
        setFracSize(0);
		setRestrictions(null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(LOGIN_KEY);
        editor.remove(PASSWORD_KEY);
        editor.remove(MIN_BET_EXPRESS);
        editor.remove(MIN_BET_SINGLE);
        editor.remove(MIN_BET_SYSTEM);
        editor.remove(MIN_BET_TOTO);
        editor.remove(MIN_BET_VARIANT);
        editor.remove(MIN_BET_WIN);
        editor.remove(FIRST_NAME_KEY);
        editor.remove(LAST_NAME_KEY);
		editor.commit();
	}

	/**
	 * minBet and auth must be non-null here, because every min-bet field is read and the password
	 * is encrypted. If encryption throws, the error is only logged and the old stored password
	 * stays, while the other values are still committed.
	 */
	public synchronized void store() {
        SharedPreferences.Editor editor = prefs.edit();

        storeMinBet(editor);
        storeName(editor);
        editor.putInt(FRAC_SIZE_KEY, fracSize);

		editor.putLong(LOGIN_KEY, auth.getClientCode());
		try {
			editor.putString(PASSWORD_KEY, SimpleCrypto.encrypt(SECRET,
					auth.getPassword()));
		}
		catch (Exception e) {
			Log.e(getClass().getCanonicalName(), e.toString());
		}

		editor.commit();
	}

    private void storeName(SharedPreferences.Editor editor) {
        editor.putString(FIRST_NAME_KEY, firstName);
        editor.putString(LAST_NAME_KEY, lastName);
        // This commit writes the names at once, before store's own final commit; storeMinBet does
        // the same for the minimum bets.
        editor.commit();
    }

    private void loadName() {
        firstName = prefs.getString(FIRST_NAME_KEY, null);
        lastName = prefs.getString(LAST_NAME_KEY, null);
    }

    private void storeMinBet(SharedPreferences.Editor editor) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 is stored as a long decimal
        // string. doubleValue on load turns that string back into the same double.
        editor.putString(MIN_BET_EXPRESS, new BigDecimal(minBet.getMinExpress()).toString());
        editor.putString(MIN_BET_SINGLE, new BigDecimal(minBet.getMinSingle()).toString());
        editor.putString(MIN_BET_SYSTEM, new BigDecimal(minBet.getMinSystem()).toString());
        editor.putString(MIN_BET_TOTO, new BigDecimal(minBet.getMinToto()).toString());
        editor.putString(MIN_BET_VARIANT, new BigDecimal(minBet.getMinVariant()).toString());
        editor.putString(MIN_BET_WIN, new BigDecimal(minBet.getMinWin()).toString());
        editor.commit();
    }

    private boolean loadMinBet() {
        boolean done;
        String strMinExpress = prefs.getString(MIN_BET_EXPRESS, null);
        String strMinSingle = prefs.getString(MIN_BET_SINGLE, null);
        String strMinSystem = prefs.getString(MIN_BET_SYSTEM, null);
        String strMinToto = prefs.getString(MIN_BET_TOTO, null);
        String strMinVariant = prefs.getString(MIN_BET_VARIANT, null);
        String strMinWin = prefs.getString(MIN_BET_WIN, null);
        // All six keys must be present. If any is missing, false is returned and minBet is left
        // unchanged.
        if (strMinExpress != null && strMinSingle != null && strMinSystem != null &&
                strMinToto != null && strMinVariant != null && strMinWin != null)
        {
            double minExpress = new BigDecimal(strMinExpress).doubleValue();
            double minSingle = new BigDecimal(strMinSingle).doubleValue();
            double minSystem = new BigDecimal(strMinSystem).doubleValue();
            double minToto = new BigDecimal(strMinToto).doubleValue();
            double minVariant = new BigDecimal(strMinVariant).doubleValue();
            double minWin = new BigDecimal(strMinWin).doubleValue();
            MinBet minBet = new MinBet();
            minBet.setMinExpress(minExpress);
            minBet.setMinSingle(minSingle);
            minBet.setMinSystem(minSystem);
            minBet.setMinToto(minToto);
            minBet.setMinVariant(minVariant);
            minBet.setMinWin(minWin);
            this.minBet = minBet;
            done = true;
        } else {
            done = false;
        }
        return done;
    }

    private void clearPreferenceFile() {
        prefs.edit().clear().commit();
    }

	private void load() {
        // Incomplete minimum bets wipe the whole preference file. Names, fraction size, login and
        // password are then read back as their defaults below.
        if (!loadMinBet()) {
            clearPreferenceFile();
        }
        loadName();
        fracSize = prefs.getInt(FRAC_SIZE_KEY, 2); // default value is 2

		long clientCode = prefs.getLong(LOGIN_KEY, 0);
		String passwordEnc = prefs.getString(PASSWORD_KEY, null);
		String password = null;
		// A decryption failure is rethrown unchecked, so init fails rather than continuing without
		// a password. store, by contrast, only logs encryption errors.
		if (passwordEnc != null) {
			try {
				password = SimpleCrypto.decrypt(SECRET, passwordEnc);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// auth is rebuilt on each load, replacing any object callers may still hold from getAuth.
		auth = new AuthRequest(clientCode, password);
	}

	/**
	 * Plain holder of client code and password. It is serialized as the auth part of request
	 * bodies, for example by TicketsNewCommentTask and TotoTicketTask.
	 */
	public static class AuthRequest {
		private long clientCode;
		private String password;

		public AuthRequest(long clientCode, String password) {
			this.clientCode = clientCode;
			this.password = password;
		}

		public long getClientCode() {
			return clientCode;
		}

		public void setClientCode(long clientCode) {
			this.clientCode = clientCode;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	public MinBet getMinBet() {
		return minBet;
	}

	public void setMinBet(MinBet minBet) {
		this.minBet = minBet;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public List<AuthResponse.Restriction> getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(List<AuthResponse.Restriction> restrictions) {
		this.restrictions = restrictions;
	}

    public int getFracSize() {
        return fracSize;
    }

    public void setFracSize(int fracSize) {
        this.fracSize = fracSize;
    }
}
