/*
 * Stand-in for the SMS sign-in service that LoginActivity asks for a code and checks it with; the
 * real service is not rebuilt. A code is a random 5-digit number for the phone number, delivered
 * as the SMS would be: here, to the log. Only the last code sent to a number is valid.
 */
package sms;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsCodeService {

    private static final String TAG = "SmsCodeService";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> lastCodes = new HashMap<>();

    public static synchronized void sendCode(String phone) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        lastCodes.put(phone, code);
        Log.i(TAG, "SMS to " + phone + ": your code is " + code);
    }

    public static synchronized boolean check(String phone, String code) {
        return code != null && code.equals(lastCodes.get(phone));
    }
}
