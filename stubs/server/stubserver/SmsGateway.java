// Stands in for the SMS gateway the server sends its verification codes through: keeps the texts sent to each phone and shows them on the console.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGateway {
	private final Map<String, List<String>> sent = new HashMap<>();

	public synchronized void send(String phone, String text) {
		sent.computeIfAbsent(phone, p -> new ArrayList<>()).add(text);
		System.out.println("[sms to " + phone + "] " + text);
	}

	/** The latest text sent to the phone, or null. */
	public synchronized String last(String phone) {
		List<String> l = sent.get(phone);
		return l == null ? null : l.get(l.size() - 1);
	}
}
