package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/** Stand-in server: generated PNGs (one-colour placeholders, digit captchas). */
public class Images {
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	/** A 48x48 PNG of one colour taken from the name. */
	public static byte[] solid(String name) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		return png(img);
	}

	/** A 100x40 PNG showing the digits of text, each a little shifted. */
	public static byte[] captcha(String text, Random rnd) throws Exception {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 100; x++) {
				img.setRGB(x, y, rnd.nextInt(12) == 0 ? 0x9999aa : 0xf0f0e0);
			}
		}
		for (int d = 0; d < text.length(); d++) {
			String bits = DIGITS[text.charAt(d) - '0'];
			int ox = 8 + d * 23, oy = 3 + rnd.nextInt(8);
			for (int i = 0; i < 15; i++) {
				if (bits.charAt(i) == '1') {
					for (int y = 0; y < 5; y++) {
						for (int x = 0; x < 5; x++) {
							img.setRGB(ox + (i % 3) * 5 + x, oy + (i / 3) * 5 + y, 0x203060);
						}
					}
				}
			}
		}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
