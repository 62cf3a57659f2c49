/*
 * Checks CryptUtil against published test vectors for AES-CMAC, single-block AES and CBC, and CRC
 * check values. It then checks the byte helpers on small hand-made arrays.
 */
package es.fenvomex.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CryptUtilTest {
	/**
	 * KEY and M are shared by the CMAC and CBC tests; M decodes to 64 bytes, which is four AES
	 * blocks.
	 */
	private static final byte[] KEY = hex("2b7e151628aed2a6abf7158809cf4f3c");
	private static final String M = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
			+ "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

	/**
	 * Turns each pair of hex digits into one byte; the cast wraps values above 7f to negative
	 * bytes, and an odd last digit is dropped.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void cmacMatchesRfc4493() {
		// RFC 4493, 4: subkey K1 is L = AES(K, 0) shifted left one bit
		assertArrayEquals(hex("fbeed618357133667c85e08f7236a8de"), CryptUtil.shiftBitsLeft(hex("7df76b0c1ab899b33e42f047b91b546f")));
		// The messages run empty, one full block, 40 bytes ending in a partial block, and four
		// full blocks, so both a complete and an incomplete last block are covered.
		assertArrayEquals(hex("bb1d6929e95937287fa37d129b756746"), CryptUtil.doMac(KEY, new byte[0]));
		byte[] block = hex(M.substring(0, 32));
		assertArrayEquals(hex("070a16b46b4d4144f79bdd9dd04a287c"), CryptUtil.doMac(KEY, block));
		assertArrayEquals("the message is left as it was", hex(M.substring(0, 32)), block);
		assertArrayEquals(hex("dfa66747de9ae63030ca32611497c827"), CryptUtil.doMac(KEY, hex(M.substring(0, 80))));
		assertArrayEquals(hex("51f0bebf7e3b9d92fc49741779363cfe"), CryptUtil.doMac(KEY, hex(M)));
	}

	@Test
	public void aesCbcMatchesFips197AndSp800_38a() {
		// FIPS-197 C.1: one block under the default zero IV is plain AES
		byte[] key = hex("000102030405060708090a0b0c0d0e0f");
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), CryptUtil.encryptAES(hex("00112233445566778899aabbccddeeff"), key));
		assertArrayEquals(hex("00112233445566778899aabbccddeeff"), CryptUtil.decryptAES(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), key));
		// SP 800-38A F.2.1/F.2.2, CBC-AES128; the IV array carries the chaining on, so each call gets its own
		byte[] cipherText = hex("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"
				+ "73bed6b8e3c1743b7116e69e222295163ff1caa1681fac09120eca307586e1a7");
		assertArrayEquals(cipherText, CryptUtil.encryptAES(hex(M), KEY, hex("000102030405060708090a0b0c0d0e0f")));
		assertArrayEquals(hex(M), CryptUtil.decryptAES(cipherText, KEY, hex("000102030405060708090a0b0c0d0e0f")));
	}

	@Test
	public void crcsGiveTheCatalogueCheckValues() {
		byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
		// The second argument is the starting register value, and the result comes low byte first,
		// so 0x2189 is returned as 89 21.
		assertArrayEquals(hex("8921"), CryptUtil.crc16(check, 0)); // CRC-16/KERMIT 0x2189
		assertArrayEquals(hex("916f"), CryptUtil.crc16(check, 0xffff)); // CRC-16/MCRF4XX 0x6F91
		assertArrayEquals(hex("d9c60b34"), CryptUtil.crc32(check, 0xffffffffL)); // CRC-32/JAMCRC 0x340BC6D9
	}

	@Test
	public void bytesAreJoinedOrderedAndShifted() {
		assertArrayEquals(hex("0102030405"), CryptUtil.concat(hex("0102"), hex("030405")));
		// Takes 3 bytes of the second array from offset 1, giving 01 then 03 04 05.
		assertArrayEquals(hex("01030405"), CryptUtil.concat(hex("01"), hex("0203040506"), 1, 3));
		// The third argument sets the length of the second part, so 03 is padded with zeros to
		// three bytes.
		assertArrayEquals(hex("0102030000"), CryptUtil.concat(hex("0102"), hex("03"), 3));
		assertArrayEquals(hex("0000a1b2c3"), CryptUtil.longToBE(0xa1b2c3L, 5));
		assertArrayEquals(hex("c3b2a10000"), CryptUtil.longToLE(0xa1b2c3L, 5));
		// Reads 8 bytes from offset 1, skipping the leading ff.
		assertEquals(0xa1b2c3d4e5f60718L, CryptUtil.longFromBE(hex("ffa1b2c3d4e5f60718"), 1, 8));
		assertEquals(0xa1b2c3d4e5f60718L, CryptUtil.longFromLE(hex("1807f6e5d4c3b2a1ff"), 0, 8));
		// The result is as long as the shorter input, so the extra aa is dropped.
		assertArrayEquals(hex("f00f"), CryptUtil.xor(hex("ff00aa"), hex("0f0f")));
		assertArrayEquals(hex("020301"), CryptUtil.rotateLeft(hex("010203")));
		// Shifts the whole array left by one bit: each byte's top bit moves into the previous
		// byte's low bit, so 01 01 80 80 40 becomes 02 03 01 00 80.
		assertArrayEquals(hex("0203010080"), CryptUtil.shiftBitsLeft(hex("0101808040")));
	}
}
