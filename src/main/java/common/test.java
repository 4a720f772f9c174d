/*
 * Scrambles and unscrambles a string. get replaces characters from one fixed set with characters
 * from another, then shuffles positions 0, 1, 2, 5, 6, 7 and 9; put maps those replacement
 * characters back and reverses the shuffle. Input shorter than ten characters throws
 * StringIndexOutOfBoundsException at the shuffle.
 */
package common;

public class test {
	public static String get(String s) {
		StringBuffer sb = new StringBuffer(s);
		// Each position is tested against the untouched s, so a character written by one branch is
		// never rewritten by a later one.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c =='+') {
				sb.setCharAt(i, 't');
			}else if (c == '0') {
				sb.setCharAt(i, 'k');
			}else if (c == '1') {
				sb.setCharAt(i, '3');
			}else if (c == '2') {
				sb.setCharAt(i, 'r');
			}else if (c == '3') {
				sb.setCharAt(i, 'w');
			}else if (c == '4') {
				sb.setCharAt(i, 'p');
			}else if (c == '5') {
				sb.setCharAt(i, 'q');
			}else if (c == '6') {
				sb.setCharAt(i, 'l');
			}else if (c == '7') {
				sb.setCharAt(i, 's');
			}else if (c == '8') {
				sb.setCharAt(i, 'z');
			}else if (c == '9') {
				sb.setCharAt(i, 'I');
			}
		}
		
		
		// Moves characters along a chain with c as the saved slot; afterwards position 0 holds the
		// old 9, 1 the old 7, 2 the old 6, 5 the old 0, 6 the old 2, 7 the old 5 and 9 the old 1,
		// while 3, 4 and 8 stay put.
		char c = sb.charAt(5);
		sb.setCharAt(5, sb.charAt(0));
		sb.setCharAt(0, sb.charAt(9));
		sb.setCharAt(9, sb.charAt(2));
		sb.setCharAt(2, sb.charAt(6));
		sb.setCharAt(6, sb.charAt(1));
		sb.setCharAt(1, sb.charAt(7));
		sb.setCharAt(7, sb.charAt(9));
		sb.setCharAt(9, sb.charAt(6));
		sb.setCharAt(6, sb.charAt(7));
		sb.setCharAt(7,c);
		
		
		return sb.toString();
	}
	
	public static String put(String s) {
		StringBuffer sb = new StringBuffer(s);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c =='t') {
				sb.setCharAt(i, '+');
			}else if (c == 'k') {
				sb.setCharAt(i, '0');
			}else if (c == '3') {
				sb.setCharAt(i, '1');
			}else if (c == 'r') {
				sb.setCharAt(i, '2');
			}else if (c == 'w') {
				sb.setCharAt(i, '3');
			}else if (c == 'p') {
				sb.setCharAt(i, '4');
			}else if (c == 'q') {
				sb.setCharAt(i, '5');
			}else if (c == 'l') {
				sb.setCharAt(i, '6');
			}else if (c == 's') {
				sb.setCharAt(i, '7');
			}else if (c == 'z') {
				sb.setCharAt(i, '8');
			}else if (c == 'I') {
				sb.setCharAt(i, '9');
			}
		}
		
		// Position 0 takes the old 5, 1 the old 9, 2 the old 6, 5 the old 7, 6 the old 2, 7 the
		// old 1 and 9 the old 0, which returns each character to where get found it.
		char c = sb.charAt(7);
		sb.setCharAt(7, sb.charAt(6));
		sb.setCharAt(6, sb.charAt(9));
		sb.setCharAt(9, sb.charAt(7));
		sb.setCharAt(7, sb.charAt(1));
		sb.setCharAt(1, sb.charAt(6));
		sb.setCharAt(6, sb.charAt(2));
		sb.setCharAt(2, sb.charAt(9));
		sb.setCharAt(9, sb.charAt(0));
		sb.setCharAt(0, sb.charAt(5));
		sb.setCharAt(5,c);
		
		
		return sb.toString();
	}
}
