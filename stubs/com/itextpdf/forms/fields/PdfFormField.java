// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.forms.fields;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfDocument;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;

/** A form field; setValue also builds the field's appearance, so the value shows in the PDF. */
public class PdfFormField {
    /** The multi-line flag of text fields (bit 13 of /Ff). */
    public static final int FF_MULTILINE = 4096;

    private static final Pattern FONT_IN_DA = Pattern.compile("/([^\\s/\\[\\]()<>]+)\\s+[-+]?[0-9.]+\\s+Tf");

    private final PdfDocument document;
    private final PDAcroForm form;
    private final PDField field;

    public PdfFormField(PdfDocument document, PDAcroForm form, PDField field) {
        this.document = document;
        this.form = form;
        this.field = field;
    }

    /**
     * Sets the value and generates its appearance. Characters the field's font cannot encode are
     * left out; a single-line field gets its line breaks as spaces. A null value counts as empty.
     */
    public PdfFormField setValue(String value) {
        String text = value == null ? "" : value;
        try {
            if (field instanceof PDTextField) {
                PDTextField textField = (PDTextField) field;
                PDFont font = fieldFont(true);
                text = text.replace("\r\n", "\n").replace('\r', '\n');
                if (!textField.isMultiline()) {
                    text = text.replace('\n', ' ');
                }
                PdfFont check = new PdfFont(font);
                String[] lines = text.split("\n", -1);
                StringBuilder kept = new StringBuilder();
                for (int i = 0; i < lines.length; i++) {
                    kept.append(i > 0 ? "\n" : "").append(check.keepEncodable(lines[i]));
                }
                textField.setValue(kept.toString());
            } else {
                field.setValue(text);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** The font named in the field's default appearance (/DA), from the form's resources. */
    public PdfFont getFont() {
        try {
            PDFont font = fieldFont(false);
            return font == null ? document.getStandardFont(false) : new PdfFont(font);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets or clears a bit of the field flags (/Ff), e.g. FF_MULTILINE. */
    public PdfFormField setFieldFlag(int flag, boolean value) {
        int flags = field.getCOSObject().getInt(COSName.FF, 0);
        field.getCOSObject().setInt(COSName.FF, value ? flags | flag : flags & ~flag);
        return this;
    }

    public PdfFormField setReadOnly(boolean readOnly) {
        field.setReadOnly(readOnly);
        return this;
    }

    /**
     * The font of the field's /DA. With repair set, a field without /DA gets "/Helv 0 Tf 0 g" and
     * a font missing from the resources is added there as Helvetica, so PDFBox can draw the value.
     */
    private PDFont fieldFont(boolean repair) throws IOException {
        String da = field instanceof PDVariableText ? ((PDVariableText) field).getDefaultAppearance()
                : form.getDefaultAppearance();
        if ((da == null || da.isEmpty()) && repair && field instanceof PDVariableText) {
            da = "/Helv 0 Tf 0 g";
            ((PDVariableText) field).setDefaultAppearance(da);
        }
        Matcher m = da == null ? null : FONT_IN_DA.matcher(da);
        if (m == null || !m.find()) {
            return repair ? document.getStandardFont(false).getPdfBoxFont() : null;
        }
        COSName name = COSName.getPDFName(m.group(1));
        PDResources resources = form.getDefaultResources();
        if (resources == null) {
            resources = new PDResources();
            form.setDefaultResources(resources);
        }
        PDFont font = resources.getFont(name);
        if (font == null && repair) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            resources.put(name, font);
        }
        return font;
    }
}
