// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.forms;

import com.itextpdf.forms.fields.PdfFormField;
import com.itextpdf.kernel.pdf.PdfDocument;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/** The document's interactive form (a PDFBox PDAcroForm). */
public class PdfAcroForm {
    private final PdfDocument document;
    private final PDAcroForm form;

    private PdfAcroForm(PdfDocument document, PDAcroForm form) {
        this.document = document;
        this.form = form;
    }

    /**
     * The document's form; when it has none, a new empty one if create is true, else null. The
     * form's default resources get Helvetica (/Helv) when missing, and standard fonts there
     * without an encoding get WinAnsiEncoding, so that filled values can be drawn.
     */
    public static PdfAcroForm getAcroForm(PdfDocument document, boolean create) {
        PDDocument pd = document.getPdfBoxDocument();
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            if (!create) {
                return null;
            }
            form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
        }
        PDResources resources = form.getDefaultResources();
        if (resources == null) {
            resources = new PDResources();
            form.setDefaultResources(resources);
        }
        // Adds WinAnsiEncoding to existing standard fonts of the document, which iText's
        // getAcroForm does not do.
        for (COSName name : resources.getFontNames()) {
            COSBase base = resources.getCOSObject().getCOSDictionary(COSName.FONT).getDictionaryObject(name);
            if (base instanceof COSDictionary) {
                COSDictionary font = (COSDictionary) base;
                String baseFont = font.getNameAsString(COSName.BASE_FONT);
                if (baseFont != null && COSName.TYPE1.equals(font.getCOSName(COSName.SUBTYPE)) && !font.containsKey(COSName.ENCODING)
                        && Standard14Fonts.containsName(baseFont) && !baseFont.startsWith("Symbol")
                        && !baseFont.startsWith("Zapf")) {
                    font.setItem(COSName.ENCODING, COSName.WIN_ANSI_ENCODING);
                }
            }
        }
        if (resources.getCOSObject().getCOSDictionary(COSName.FONT) == null
                || !resources.getCOSObject().getCOSDictionary(COSName.FONT).containsKey(COSName.HELV)) {
            resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        }
        if (form.getDefaultAppearance() == null || form.getDefaultAppearance().isEmpty()) {
            form.setDefaultAppearance("/Helv 0 Tf 0 g");
        }
        form.setNeedAppearances(false);
        return new PdfAcroForm(document, form);
    }

    /** The field with this fully qualified name, or null when the form has none. */
    public PdfFormField getField(String name) {
        PDField field = form.getField(name);
        return field == null ? null : new PdfFormField(document, form, field);
    }

    /** Every field of the form by fully qualified name. */
    public Map<String, PdfFormField> getAllFormFields() {
        Map<String, PdfFormField> result = new LinkedHashMap<>();
        for (PDField field : form.getFieldTree()) {
            result.put(field.getFullyQualifiedName(), new PdfFormField(document, form, field));
        }
        return result;
    }
}
