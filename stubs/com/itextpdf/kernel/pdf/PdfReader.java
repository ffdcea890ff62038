// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

/** Names the PDF file to read; {@link PdfDocument} loads it with PDFBox. */
public class PdfReader {
    final File file;

    public PdfReader(File file) {
        // This throws unchecked, where iText's constructor declares checked exceptions.
        if (!file.isFile()) {
            throw new UncheckedIOException(new FileNotFoundException(file.getPath()));
        }
        this.file = file;
    }
}
