/*
 * Computes HMAC-SHA1 signatures: one Mac, created lazily and shared, is cloned for each call, so
 * every signature is computed on its own Mac.
 */
package oss.auth;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSha1Signer {

    public static final Object LOCK = new Object();
    private static final String ALGORITHM_NAME = "HmacSHA1";
    public static Mac macInstance;

    public final byte[] sign(byte[] keyBytes, byte[] plainTextBytes) {
        Mac tmpMac;
        try {
            /*
             * Mac instance is not thread safe, but it's cloneable.
             */
			if (macInstance == null) {
				// The second null check under the lock stops two threads that both saw null from
				// each creating an instance.
				synchronized (LOCK) {
					if (macInstance == null) {
						macInstance = Mac.getInstance(ALGORITHM_NAME);
					}
				}
			}

			try {
                // If the provider's Mac can't be cloned, a new instance is fetched for this call.
                tmpMac = (Mac)macInstance.clone();
            } catch (CloneNotSupportedException error) {
                tmpMac = Mac.getInstance(ALGORITHM_NAME);
            }

            tmpMac.init(new SecretKeySpec(keyBytes, ALGORITHM_NAME));

            return tmpMac.doFinal(plainTextBytes);
        } catch (NoSuchAlgorithmException error) {
            // Checked crypto exceptions are rethrown as RuntimeException, so callers need no
            // throws clause.
            throw new RuntimeException("Unsupported algorithm: " + ALGORITHM_NAME);
        } catch (InvalidKeyException error) {
            throw new RuntimeException("key must not be null");
        }
    }
}
