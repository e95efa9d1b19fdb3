/*
 * Stand-in for se.simbio.encryption:library's Encryption, which no registry serves. It really
 * encrypts and decrypts with javax.crypto: the key is derived from the key text hashed with the
 * digest algorithm, through the secret-key type (PBKDF2) with the salt and iteration count; the
 * cipher runs with the given IV and the text travels as Base64.
 */
package se.simbio.encryption;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

	private final Builder builder;
	private final SecretKeySpec secretKey;

	private Encryption(Builder builder, SecretKeySpec secretKey) {
		this.builder = builder;
		this.secretKey = secretKey;
	}

	public String encrypt(String data) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
		return Base64.encodeToString(cipher.doFinal(data.getBytes(builder.charsetName)), builder.base64Mode);
	}

	public String decrypt(String data) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE);
		return new String(cipher.doFinal(Base64.decode(data, builder.base64Mode)), builder.charsetName);
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(builder.algorithm);
		cipher.init(mode, secretKey, new IvParameterSpec(builder.iv), builder.secureRandom);
		return cipher;
	}

	/**
	 * Unlike the library's Builder, this one has no getDefault() preset, so any field left unset
	 * stays null or zero when build() reads it. build() also turns any failure other than
	 * NoSuchAlgorithmException into a NoSuchAlgorithmException that wraps it.
	 */
	public static class Builder {
		private byte[] iv;
		private String key;
		private String salt;
		private int keyLength;
		private String charsetName;
		private int iterationCount;
		private String digestAlgorithm;
		private int base64Mode;
		private String algorithm;
		private String secureRandomAlgorithm;
		private String secretKeyType;
		private SecureRandom secureRandom;

		public Encryption build() throws NoSuchAlgorithmException {
			secureRandom = SecureRandom.getInstance(secureRandomAlgorithm);
			try {
				byte[] hash = MessageDigest.getInstance(digestAlgorithm).digest(key.getBytes(charsetName));
				char[] keyChars = Base64.encodeToString(hash, Base64.NO_WRAP).toCharArray();
				PBEKeySpec spec = new PBEKeySpec(keyChars, salt.getBytes(charsetName), iterationCount, keyLength);
				byte[] derived = SecretKeyFactory.getInstance(secretKeyType).generateSecret(spec).getEncoded();
				return new Encryption(this, new SecretKeySpec(derived, "AES"));
			} catch (NoSuchAlgorithmException e) {
				throw e;
			} catch (Exception e) {
				throw new NoSuchAlgorithmException(e);
			}
		}

		public Builder setIv(byte[] iv) { this.iv = iv; return this; }
		public Builder setKey(String key) { this.key = key; return this; }
		public Builder setSalt(String salt) { this.salt = salt; return this; }
		public Builder setKeyLength(int keyLength) { this.keyLength = keyLength; return this; }
		public Builder setCharsetName(String charsetName) { this.charsetName = charsetName; return this; }
		public Builder setIterationCount(int iterationCount) { this.iterationCount = iterationCount; return this; }
		public Builder setDigestAlgorithm(String digestAlgorithm) { this.digestAlgorithm = digestAlgorithm; return this; }
		public Builder setBase64Mode(int base64Mode) { this.base64Mode = base64Mode; return this; }
		public Builder setAlgorithm(String algorithm) { this.algorithm = algorithm; return this; }
		public Builder setSecureRandomAlgorithm(String secureRandomAlgorithm) { this.secureRandomAlgorithm = secureRandomAlgorithm; return this; }
		public Builder setSecretKeyType(String secretKeyType) { this.secretKeyType = secretKeyType; return this; }
	}
}
