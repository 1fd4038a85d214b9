/*
 * Part of the stand-in RA server (see StandInRa): CMP, not answered yet.
 */
package standin.ra;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CmpApi implements HttpHandler {

    public CmpApi(StandInRa ra) {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
