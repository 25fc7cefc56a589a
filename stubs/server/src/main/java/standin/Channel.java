package standin;

import java.util.Map;

/** Stand-in server: one group of POST /api requests. */
public interface Channel {
	/** The reply to req, or null when this channel does not serve req's TAG (the next channel is asked). */
	Map<String, Object> handle(Req req) throws Exception;
}
