/*
 * Builds the fonts, colours, paragraphs and table cells that the protocol's PDF pages use, with
 * the iText classes under com.lowagie. The colours feed the headline fonts and the chart drawing,
 * and every getText overload ends in a Paragraph, which the cell builders wrap in a PdfPCell. All
 * values are instance fields, so each object that creates a Formats, as IndexProfile and
 * SubtestProfile do, gets its own Font objects.
 */
package de.valmevel.wisc5.gui.report;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

/**
 * Fonts, colours, paragraphs and table cells of the protocol.
 */
public class Formats {

	public final Color DARK_BLUE = new Color(0, 51, 102);
	public final Color BLUE = new Color(0, 102, 170);
	public final Color LIGHT_BLUE = new Color(190, 215, 238);
	public final Color VERY_LIGHT_BLUE = new Color(230, 240, 250);

	/**
	 * Body text: 0 normal, 1 small, 2 very small.
	 */
	public final Font[] TEXT = {new Font(Font.HELVETICA, 9, Font.NORMAL, Color.BLACK),
			new Font(Font.HELVETICA, 8, Font.NORMAL, Color.BLACK), new Font(Font.HELVETICA, 7, Font.NORMAL, Color.BLACK)};
	/**
	 * Only two bold sizes exist, and they match the first two TEXT entries, so index 2 has no bold
	 * counterpart here.
	 */
	public final Font[] BOLD_TEXT = {new Font(Font.HELVETICA, 9, Font.BOLD, Color.BLACK),
			new Font(Font.HELVETICA, 8, Font.BOLD, Color.BLACK)};
	/**
	 * Headlines: 0 title, 1 page, 2 section.
	 */
	public final Font[] HEADLINE = {new Font(Font.HELVETICA, 22, Font.BOLD, BLUE),
			new Font(Font.HELVETICA, 14, Font.BOLD, DARK_BLUE), new Font(Font.HELVETICA, 10, Font.BOLD, DARK_BLUE)};

	public Paragraph getText(String text) {
		return new Paragraph(text, TEXT[0]);
	}

	public Paragraph getText(String text, Font font) {
		return new Paragraph(text, font);
	}

	public Paragraph getText(String text, int align) {
		Paragraph p = new Paragraph(text, TEXT[0]);
		p.setAlignment(align);
		return p;
	}

	public Paragraph getText(String text, Font font, int align, Color color) {
		// The font is copied before its colour is changed, so a shared font such as TEXT[0] keeps
		// its black colour for later paragraphs.
		Font f = new Font(font);
		f.setColor(color);
		Paragraph p = new Paragraph(text, f);
		p.setAlignment(align);
		return p;
	}

	public Paragraph getTextLeft(String text) {
		return getText(text, Element.ALIGN_LEFT);
	}

	/**
	 * A cell holding the text; callers may add further elements to it.
	 */
	public PdfPCell getBorderCell(String text, Font font, int align, Color textColor, Color background, Color border) {
		PdfPCell cell = new PdfPCell();
		// The text colour goes into a font copy through getText, so the font passed in is left
		// unchanged.
		cell.addElement(getText(text, font, align, textColor));
		cell.setHorizontalAlignment(align);
		cell.setBackgroundColor(background);
		cell.setBorderColor(border);
		return cell;
	}

	public PdfPCell getBorderlessCell() {
		PdfPCell cell = new PdfPCell();
		// With no border, the cell only holds space in the table layout.
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}

	public PdfPCell getBorderlessCell(Paragraph p) {
		PdfPCell cell = getBorderlessCell();
		cell.addElement(p);
		return cell;
	}

	/**
	 * A cell with a line below the text, as on a form.
	 */
	public PdfPCell getBottomBorderCell(String text) {
		// Font sizes are floats, and the cast drops any fraction, so the 9 point TEXT[0] gives 9.
		return getBottomBorderCell(text, (int) TEXT[0].getSize());
	}

	public PdfPCell getBottomBorderCell(String text, int size) {
		PdfPCell cell = new PdfPCell();
		// Each call creates a new font at the requested size, always Helvetica, normal and black,
		// independent of TEXT.
		cell.addElement(new Paragraph(text, new Font(Font.HELVETICA, size, Font.NORMAL, Color.BLACK)));
		// Only the bottom edge is drawn, in BLUE, which gives the line under the text.
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderColor(BLUE);
		return cell;
	}
}
