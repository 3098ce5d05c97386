/*
 * Chooses the socket factory for a connection. For SSL, a set SSLContext wins over a set
 * SSLSocketFactory, which wins over the platform default; for plain sockets, a set factory wins
 * over the default.
 */
package unnamed;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SocketFactoryConfig {

    public SocketFactory plainSocketFactory;
    public SSLSocketFactory sslSocketFactory;
    public SSLContext sslContext;


    public SocketFactory getSocketFactory(boolean ssl) {
        if (ssl) {
            if (sslContext != null)
                return sslContext.getSocketFactory();
            else
                return sslSocketFactory != null ? sslSocketFactory : SSLSocketFactory.getDefault();

        } else {
            return plainSocketFactory != null ? plainSocketFactory : SocketFactory.getDefault();
        }
    }


    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }
}
