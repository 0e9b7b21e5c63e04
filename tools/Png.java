import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Writes placeholder art: a PNG of one solid rectangle, with an optional word on it (for a button
 * that has no text of its own).
 *
 * java tools/Png.java NAME RRGGBB [WIDTH HEIGHT [WORD]]   writes src/main/res/drawable/NAME.png
 */
public class Png {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int w = args.length > 3 ? Integer.parseInt(args[2]) : 48;
        int h = args.length > 3 ? Integer.parseInt(args[3]) : 48;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(args[1], 16)));
        g.fillRect(0, 0, w, h);
        if (args.length > 4) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
            g.setColor(Color.WHITE);
            FontMetrics m = g.getFontMetrics();
            g.drawString(args[4], (w - m.stringWidth(args[4])) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        ImageIO.write(img, "png", new File("src/main/res/drawable/" + args[0] + ".png"));
    }
}
