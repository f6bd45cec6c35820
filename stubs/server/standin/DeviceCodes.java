package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The OAuth device flow both Trakt and Real-Debrid use: a device code and a short user code are
 * issued; the user approves or denies the user code on the service's web page (here a test's
 * switch); the device's polls see it pending, granted (once), denied or expired. Time runs on the
 * machine's clock plus what a test lets pass (passTime).
 */
final class DeviceCodes {

    enum State { PENDING, GRANTED, DENIED, USED, EXPIRED, UNKNOWN }

    private static final class Code {
        String deviceCode, userCode, user;
        long expiresAt;
        boolean approved, denied, used;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static long offsetMillis;

    private final Map<String, Code> byDevice = new HashMap<>();
    private final Map<String, Code> byUser = new HashMap<>();

    static synchronized long now() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /** Lets the given time pass for every device code and token of the stand-in. */
    static synchronized void passTime(int seconds) {
        // Time here moves forward whenever a test calls this, for every code at once, unlike the
        // real Trakt and Real-Debrid services, where codes expire only as real time passes.
        offsetMillis += seconds * 1000L;
    }

    static synchronized void resetClock() {
        offsetMillis = 0;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** Issues a device code valid for expiresIn seconds; returns {deviceCode, userCode}. */
    synchronized String[] issue(int expiresIn) {
        Code c = new Code();
        c.deviceCode = token(32);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder u = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            u.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        c.userCode = u.toString();
        c.expiresAt = now() + expiresIn * 1000L;
        byDevice.put(c.deviceCode, c);
        byUser.put(c.userCode, c);
        return new String[]{c.deviceCode, c.userCode};
    }

    /** The user enters the code on the web page and allows (or denies) the app; false for an unknown or expired code. */
    synchronized boolean answer(String userCode, String user, boolean allow) {
        Code c = byUser.get(userCode == null ? "" : userCode.trim().toUpperCase());
        if (c == null || now() > c.expiresAt || c.used) {
            return false;
        }
        c.approved = allow;
        c.denied = !allow;
        c.user = user;
        return true;
    }

    /** What a poll with this device code sees. */
    synchronized State poll(String deviceCode) {
        Code c = deviceCode == null ? null : byDevice.get(deviceCode);
        if (c == null) {
            return State.UNKNOWN;
        }
        if (c.used) {
            return State.USED;
        }
        if (now() > c.expiresAt) {
            return State.EXPIRED;
        }
        return c.denied ? State.DENIED : c.approved ? State.GRANTED : State.PENDING;
    }

    /** The user who approved the code. */
    synchronized String user(String deviceCode) {
        return byDevice.get(deviceCode).user;
    }

    synchronized void use(String deviceCode) {
        byDevice.get(deviceCode).used = true;
    }

    synchronized void clear() {
        byDevice.clear();
        byUser.clear();
    }
}
