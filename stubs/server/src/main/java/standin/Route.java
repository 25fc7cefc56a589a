package standin;

import com.sun.net.httpserver.HttpExchange;

/** Stand-in server: a handler of every request whose path starts with the prefix it is added under. */
public interface Route {
	/** Answers the exchange (for example with StandInServer.send); false sends 404. */
	boolean serve(HttpExchange ex, String path) throws Exception;
}
