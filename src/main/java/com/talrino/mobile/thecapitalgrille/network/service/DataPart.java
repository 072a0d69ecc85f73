/*
 * Holds one file part for VolleyMultipartRequest: writeFilePart puts the file name in the filename
 * attribute, sends the content as the part body (null as empty) and writes the type as
 * Content-Type only when it is not empty.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

/**
 * A file part of a {@link VolleyMultipartRequest}: the file name, its bytes and, optionally, its
 * MIME type.
 */
public class DataPart {

    private String fileName;
    private byte[] content;
    private String type;

    public DataPart(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }

    public DataPart(String fileName, byte[] content, String type) {
        this(fileName, content);
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
