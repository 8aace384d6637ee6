import GeneralUtilities.ProgressNotificator;
import SelteTra.TokenTypeHierarchyXMLHandler;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Ejemplo: carga un archivo xml de jerarquía y muestra la jerarquía o sus errores.
 * 
 * Uso: java -cp target/classes examples/LoadHierarchy.java ARCHIVO [throw]
 */
public class LoadHierarchy {
	
	public static void main(String[] args) throws Exception {
		
		if(args.length < 1) {
			System.err.println("Uso: java -cp target/classes examples/LoadHierarchy.java ARCHIVO [throw]");
			System.exit(2);
		}//if
		
		/* El avance se muestra por la salida de error */
		ProgressNotificator notificator = new ProgressNotificator() {
			private int lastLine = 0;
			public void startProgress() {
				System.err.println("Comienza el procesamiento");
			}//startProgress
			public void message(String text) {
				System.err.println(text);
			}//message
			public void progress(int line) {
				if(line != lastLine) {
					lastLine = line;
					System.err.println("Línea "+line);
				}//if
			}//progress
		};
		
		/* Con una segunda palabra se lanza una excepción al primer error */
		TokenTypeHierarchyXMLHandler handler = new TokenTypeHierarchyXMLHandler(args.length > 1, notificator);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(args[0]), handler);
		} catch(SAXParseException e) {
			/* Error del propio xml: se guarda con los demás */
			handler.addSecureError(e.getMessage());
		} catch(SAXException e) {
			/* Error del handler en modo excepción: ya lleva su línea */
			System.out.println(e.getMessage());
			System.exit(1);
		} catch(IOException e) {
			handler.addSecureError(e.getMessage());
		}//try-catch
		
		if(handler.hasErrors()) {
			for(String error : handler.getErrors()) {
				System.out.println(error);
			}//for
			System.exit(1);
		}//if
		System.out.println(handler.getHierarchy());
	}//main
	
}//LoadHierarchy
