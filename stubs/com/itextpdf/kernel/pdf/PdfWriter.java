// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Opens (creates or truncates) the output file at once; {@link PdfDocument#close()} writes to it. */
public class PdfWriter {
    final OutputStream out;

    public PdfWriter(File file) {
        try {
            // This throws unchecked, where iText throws a checked FileNotFoundException.
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
