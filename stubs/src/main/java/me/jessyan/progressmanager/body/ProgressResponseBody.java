// Stand-in for ProgressManager's ProgressResponseBody (ProgressManager is not served; see README).
package me.jessyan.progressmanager.body;

import java.io.IOException;
import java.util.List;

import me.jessyan.progressmanager.ProgressListener;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** A response body that reports to the listeners how much of it has been read. */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody delegate;
    private final List<ProgressListener> listeners;
    private final ProgressInfo info = new ProgressInfo(System.nanoTime());
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody delegate, List<ProgressListener> listeners) {
        this.delegate = delegate;
        this.listeners = listeners;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count;
                    try {
                        count = super.read(sink, byteCount);
                    } catch (IOException e) {
                        for (ProgressListener listener : listeners) {
                            listener.onError(info.getId(), e);
                        }
                        throw e;
                    }
                    if (count != -1) {
                        read += count;
                        info.update(read, contentLength());
                        for (ProgressListener listener : listeners) {
                            listener.onProgress(info);
                        }
                    }
                    return count;
                }
            });
        }
        return source;
    }
}
