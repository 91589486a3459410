/*
 * Converts training data between formats with TrainingSetUtils and compares whole output files.
 * The conversions are CSV to HTML and back, CSV to text files and back, and JSON text parts to
 * CSV, so CSV quoting and CRLF line endings are checked along with the content.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class TrainingSetUtilsTest {
    @TempDir
    Path dir;

    @Test
    void trainingDataIsConvertedBetweenFormats() throws IOException {
        // Row 1 has a quoted field with a comma and doubled quotes, row 2 has an empty text, and
        // row 3 is plain. The endings are CRLF because the converters write CRLF back.
        String rows = "1,\"<p>x, \"\"y\"\"</p>\"\r\n2,\r\n3,z\r\n";
        Path csv = Files.writeString(dir.resolve("in.csv"), "id,text\r\n" + rows);

        Path html = Files.createDirectory(dir.resolve("html"));
        TrainingSetUtils.csvToHtml(csv, html, "text");
        assertEquals("<p>x, \"y\"</p>", Files.readString(html.resolve("1.html")));
        // The empty text in row 2 gives no file.
        assertFalse(Files.exists(html.resolve("2.html")));
        TrainingSetUtils.htmlToCsv(html, dir.resolve("html.csv"), "text");
        // Converting back names the id column text_id and quotes the HTML again, doubling its
        // quotes.
        assertEquals("text_id,text\r\n1,\"<p>x, \"\"y\"\"</p>\"\r\n3,z\r\n", Files.readString(dir.resolve("html.csv")));

        Path txt = Files.createDirectory(dir.resolve("txt"));
        TrainingSetUtils.csvToTxt(csv, txt);
        // Without a column name, the whole row, id included, is written to the file.
        assertEquals("3,z\r\n", Files.readString(txt.resolve("3.txt")));
        TrainingSetUtils.txtToCsv(txt, dir.resolve("txt.csv"));
        // The text files joined back give the data rows without the header.
        assertEquals(rows, Files.readString(dir.resolve("txt.csv")));
        TrainingSetUtils.csvToTxt(csv, txt, "text");
        // With a column name, only that field is written, and it overwrites the earlier 3.txt.
        assertEquals("z\r\n", Files.readString(txt.resolve("3.txt")));

        Path json = Files.createDirectory(dir.resolve("json"));
        Files.writeString(json.resolve("a.json"), "{\"textParts\":[\"Total\",\"5 USD\"],\"goldValue\":5}");
        Files.writeString(json.resolve("b.json"), "{\"textParts\":[\"none\"]}");
        TrainingSetUtils.jsonTextPartsToCsv(json, dir.resolve("json.csv"));
        // Text parts are joined with one space, and a missing goldValue comes out as null.
        assertEquals("message,result\r\nTotal 5 USD,5\r\nnone,null\r\n", Files.readString(dir.resolve("json.csv")));
    }
}
