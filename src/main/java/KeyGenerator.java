//javac KeyGenerator.java -d .
//java KeyGenerator
public class KeyGenerator {
	
	
	public static void main(String[] args) {
		
		String fingerPrint = "A2:1D:BE:D2:B3:B1:19:2A:81:43:50:28:1D:2C:37:12";
		
		// Colons are removed and letters lowercased, so each remaining character is tested at its
		// own index.
		char[] keyChar = fingerPrint.replace(":", "").toLowerCase().toCharArray();
		StringBuffer out = new StringBuffer();
		out.append("if( ");
		for (int i = 0; i < keyChar.length; i++) {
			char c = keyChar[i];
			out.append(" (stringIn["+i+"]=='"+c+"') ");
			// No && after the last term; for "ab" it prints if(  (stringIn[0]=='a') &&
			// (stringIn[1]=='b') ).
			if(i<keyChar.length-1){
				out.append("&&");
			}
		}
		out.append(")");
		
		System.out.println(out.toString());
	}
	
}
