/*
 * Extends Apache's MultipartEntity so that upload progress can be reported. writeTo wraps the
 * destination stream in a CountingOutputStream, which passes every write through to the real
 * stream and then gives the listener the running byte total. The three constructors match the
 * parent's mode, boundary and charset variants and keep the listener for later use.
 */
package com.ixbevex.gipsi.activities;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode,
                                  final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary,
                                  final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The count covers every byte the entity writes, including boundaries and part headers, so
        // the final total is larger than the file data alone. A new counter is made on each call,
        // so a second writeTo starts again from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            // Writes straight to out instead of calling super.write, because FilterOutputStream's
            // array write passes each byte to write(int), and that would count every byte twice.
            out.write(b, off, len);
            this.transferred += len;
            // The listener gets the cumulative total after each write. For example, writes of 4096
            // and then 100 bytes report 4096 and then 4196. The listener must not be null, or the
            // first write throws.
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    public interface ProgressListener {
        void transferred(long num);
    }

}
