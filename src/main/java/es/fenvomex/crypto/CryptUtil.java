/*
 * Provides AES-based CBC encryption and decryption, a CMAC tag, CRC-16 and CRC-32 checksums,
 * random bytes and byte-array helpers. The crypto methods reinitialize one per-thread AES cipher
 * with their key and feed it single 16-byte blocks, doing the chaining themselves through xor;
 * doMac also uses shiftBitsLeft and concat. Crypto failures come back as RuntimeException.
 */
package es.fenvomex.crypto;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Operaciones de encriptacion y manipulacion de arrays de bytes
 */
public class CryptUtil {
	/**
	 * Each thread lazily gets its own ECB cipher, which every method must init before use because
	 * the last call in that thread may have left it with another key or mode.
	 */
	private static ThreadLocal<Cipher> cipher = new ThreadLocal<Cipher>();
	
	private static Cipher cipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		if (cipher.get() == null)
			cipher.set(Cipher.getInstance("AES/ECB/NoPadding"));
		return cipher.get();
	}
	
	private static Random random = new SecureRandom(); 
	
	/**
	 * XORed into a shifted subkey when the bit shifted out at the top was set.
	 */
	private static final byte[] cmacReduction = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x87
		};
	
	public static byte[] doMac(byte[] key, byte[] data) {
		// Aplica algoritmo CMAC
		try {
			// Calcula subclaves
			cipher().init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] zeroBlock = new byte[16];
			// Both subkeys come from encrypting the zero block: shift left one bit, then reduce
			// with the constant if the top bit was 1.
			byte[] zeroMac = cipher().doFinal(zeroBlock);
			byte[] subKey1 = shiftBitsLeft(zeroMac);
			if ((zeroMac[0] & 0x80) != 0)
				subKey1 = xor(subKey1, cmacReduction);
			
			byte[] subKey2 = shiftBitsLeft(subKey1);
			if ((subKey1[0] & 0x80) != 0)
				subKey2 = xor(subKey2, cmacReduction);
			
			data = data.clone(); // the caller's message stays unchanged
			// Padding necesario
			boolean needsPadding = data.length == 0 || data.length % 16 != 0;
			if (needsPadding) {
				byte[] padding = new byte[16 - data.length % 16];
				padding[0] = (byte)0x80;
				data = concat(data, padding);
			}

			// Cambia ultimo bloque xor subKey
			byte[] Mn = new byte[16];
			System.arraycopy(data, data.length - 16, Mn, 0, 16);
			// A padded last block is masked with the second subkey, a complete one with the first.
			Mn = xor(Mn, needsPadding ? subKey2: subKey1);
			System.arraycopy(Mn, 0, data, data.length - 16, 16);

			ByteBuffer buf = ByteBuffer.wrap(data);
			byte[] X = new byte[16];
			byte[] Y = new byte[16];
			// CBC chain starting from a zero value; the final encrypted block is the tag.
			while(buf.position() < buf.limit()) {
				buf.get(X);
				Y = xor(X, Y);
				Y = cipher().doFinal(Y);
			}
			return Y;
		} catch (Throwable t) {
			throw new RuntimeException("Error al calcular CMAC", t);
		}
	}
	
	public static byte[] decryptAES(byte[] msg, byte[] key) {
		return decryptAES(msg, key, new byte[16]);
	}
	
	public static byte[] decryptAES(byte[] msg, byte[] key, byte[] IV) {
		try {
			cipher().init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			ByteBuffer buf = ByteBuffer.wrap(msg);
			ByteBuffer out = ByteBuffer.allocate(buf.capacity());
			byte[] block = new byte[16];
			
			// Descifra los bloques en modo CBC
			while(buf.position() < buf.limit()) {
				buf.get(block);
				out.put(xor(cipher().doFinal(block), IV));
				// Cambia el iv por el texto encriptado
				System.arraycopy(block, 0, IV, 0, IV.length);
			}
			return out.array();
		} 
		catch(Throwable t) {
			throw new RuntimeException("Error al desencriptar mensaje", t);			
		}
	}
	
	public static byte[] encryptAES(byte[] msg, byte[] key) {
		return encryptAES(msg, key, new byte[16]);
	}
	
	public static byte[] encryptAES(byte[] msg, byte[] key, byte[] IV) {
		try {
			cipher().init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			ByteBuffer buf = ByteBuffer.wrap(msg);
			ByteBuffer out = ByteBuffer.allocate(buf.capacity());
			byte[] block = new byte[16];
			byte[] cipherBlock;
			// Cifra los bloques en modo CBC
			while(buf.position() < buf.limit()) {
				buf.get(block);
				cipherBlock = cipher().doFinal(xor(block, IV));
				out.put(cipherBlock);
				// The caller's IV array is overwritten with each ciphertext block, chaining the
				// next one to it.
				System.arraycopy(cipherBlock, 0, IV, 0, IV.length);
			}
			return out.array();
		} 
		catch(Throwable t) {
			throw new RuntimeException("Error al encriptar mensaje", t);			
		}
	}

	/**
	 * Fills from the shared SecureRandom; nextBytes does the same.
	 */
	public static byte[] random(int numBytes) {
		byte[] result = new byte[numBytes];
		random.nextBytes(result);
		return result;
	}
	
	public static byte[] rotateLeft(byte[] data) {
		byte[] result = new byte[data.length];
		for(int i=0; i < data.length; i++)
			result[i] = data[(i + 1) % data.length];
		return result;
	}

	public static byte[] crc16(byte[] data, int initialValue) {
		int crc = initialValue;
		for (byte b : data) {
			crc ^= (b & 0xff);
			for (int i = 0; i < 8; i++) {
				// LSB-first update; the low 16 bits of the result are returned little-endian.
				if ((crc & 0x0001) != 0)
					crc = (crc >>> 1) ^ 0x8408;
				else
					crc = (crc >> 1) & 0xffff;
			}
		}			
		return longToLE(crc, 2);
	}
	
	public static byte[] crc32(byte[] data, long initialValue) {
		long crc = initialValue;
		for (byte b : data) {
			crc ^= (b & 0xff);
			for (int i = 0; i < 8; i++) {
				if ((crc & 0x00000001) != 0)
					crc = (crc >>> 1) ^ 0xEDB88320L;
				else
					crc = (crc >> 1) & 0xFFFFFFFF;
			}
		}			
		return longToLE(crc, 4);
	}
	
	/**
	 * Anade bytes1 a bytes0
	 */
	public static byte[] concat(byte[] bytes0, byte[] bytes1) {
		return concat(bytes0, bytes1, 0, bytes1.length);
	}
	
	/** Anade bytes1 a bytes0 */
	public static byte[] concat(byte[] bytes0, byte[] bytes1, int length) {
		return concat(bytes0, bytes1, 0, length);
	}
	
	/** Anade bytes1[pos] a bytes0 */
	public static byte[] concat(byte[] bytes0, byte[] bytes1, int pos, int length) {
		if (bytes0 == null)
			bytes0 = new byte[0];
		if (bytes1 == null)
			bytes1 = new byte[0];
		// Here bytes1 itself is returned, not a copy.
		if (bytes0.length == 0 && pos == 0 && length == bytes1.length)
			return bytes1;
				
		byte[] aux0 = bytes0;
		// A length past the end of bytes1 zero-extends it: 2 bytes with length 4 append them plus
		// two zeros.
		byte[] aux1 = bytes1.length < length ? Arrays.copyOf(bytes1, length) : bytes1;
		byte[] result = new byte[aux0.length + length];
		System.arraycopy(aux0, 0, result, 0, aux0.length);
		System.arraycopy(aux1, pos, result, aux0.length, length);
		return result;
	}
	
	public static byte[] longToBE(long value, int length) {
		byte[] result = new byte[length];
		// Fills from the last byte backwards, dropping higher bytes: 0x0102 with length 3 gives 00
		// 01 02.
		while(length-- > 0) { 
			result[length] = (byte)(value & 0xFF);
			value >>= 8;
		}
		return result;
	}
	
	public static byte[] longToLE(long value, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte)(value & 0xFF);
			value >>= 8;
		}
		return result;
	}
	
	public static long longFromLE(final byte[] bytes, final int position, final int length) {
		long result = 0;
		for (int i = 0; i < length; i++)
			result |= ((long)bytes[position + i] & 0xFF) << (i * 8);
		return result;
	}

	public static long longFromBE(final byte[] bytes, final int position, final int length) {
		long result = 0;
		for (int i = 0; i < length; i++) {
			// Shift left the accumulated result by a byte
			result <<= 8;
			// OR the next byte
			result |= (bytes[position + i] & 0xFF);
		}
		return result;
	}
	
	public static byte[] xor(byte[] bytes0, byte[] bytes1) {
		// Only the shorter length is used; extra bytes in the longer input are ignored.
		byte[] result = new byte[bytes0.length < bytes1.length ? bytes0.length : bytes1.length];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte)(bytes0[i] ^ bytes1[i]);
		return result;
	}

	public static byte[] shiftBitsLeft(final byte bytes[]) {
		byte[] result = new byte[bytes.length];
		for (int i=0; i < bytes.length; i++) {
			// Shifts the array as one big-endian bit string: [0x01,0x80] becomes [0x03,0x00], and
			// the top bit of byte 0 is lost.
			result[i] = (byte)((bytes[i] << 1));
			if ( i > 0 )
				result[i-1] |= (bytes[i] >> 7) & 0x1;
		}
		return result;
	}
	
	public static byte[] nextBytes(int length) {
		byte[] result = new byte[length];
		random.nextBytes(result);
		return result;
	}

}
