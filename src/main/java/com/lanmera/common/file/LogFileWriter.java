/*
 * Appends lines to one file, which is opened once in append mode and kept open.
 */
package com.lanmera.common.file;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends log lines to a file; a write that fails is dropped.
 */
public class LogFileWriter {

    private FileWriter writer;

    public LogFileWriter(String path) {
        try {
            writer = new FileWriter(path, true);
        } catch (IOException e) {
            // A file that cannot be opened leaves writer null, and then write and flush do
            // nothing.
            writer = null;
        }
    }

    public void write(String line) {
        if (writer != null) {
            try {
                // Lines may stay in the buffer until flush is called.
                writer.write(line);
                writer.write('\n');
            } catch (IOException ignored) {
            }
        }
    }

    public void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
