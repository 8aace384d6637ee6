/*
 * Feeds whole hierarchy documents through a SAXParser into TokenTypeHierarchyXMLHandler, then
 * checks the loaded hierarchy through its toString text, or the error list, its line numbers and
 * the progress calls. The helpers build the input: LOAD is a complete valid document, each test
 * changes it with replace, and type and doc build documents for generalization cycles. collect
 * uses the mode that stores errors; the throw mode is built directly. When any error exists,
 * getHierarchy is expected to return null.
 */
package SelteTra;

import static org.junit.Assert.*;

import GeneralUtilities.ProgressNotificator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Pruebas del manejador: cada documento se procesa con un SAXParser, como lo hace quien lo usa.
 */
public class TokenTypeHierarchyXMLHandlerTest {
	
	private static final String LOAD =
		"<hierarchy>\n" +
		"<typeentry><type>A</type><equals>text</equals><level>1</level>\n" +
		"<defaultmatch><regexp>a+</regexp><text>ta</text></defaultmatch>\n" +
		"<match><zone>Z</zone><regexp>b</regexp><text>tb</text></match>\n" +
		"<generic><type>B</type></generic></typeentry>\n" +
		"<typeentry><type>B</type><equals>type</equals><level>2</level>\n" +
		"<defaultmatch><regexp>c</regexp><text>tc</text></defaultmatch><generic/></typeentry>\n" +
		"<zoneentry><zone>Z</zone><defaultmatch><regexp>z</regexp><prefix>1</prefix><sufix>2</sufix></defaultmatch>\n" +
		"<match><zone>Z</zone><regexp>y</regexp><prefix>3</prefix><sufix>4</sufix></match>\n" +
		"<allow><type>A</type></allow></zoneentry>\n" +
		"<defaultzone><type>B</type><zone>Z</zone></defaultzone>\n" +
		"</hierarchy>";
	
	/* Procesa el documento con el manejador dado */
	private static TokenTypeHierarchyXMLHandler parse(String xml, TokenTypeHierarchyXMLHandler handler) throws Exception {
		// Returns the same handler it was given, so callers can read errors or the hierarchy
		// straight from the result.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler;
	}//parse
	
	/* Procesa el documento guardando los errores */
	private static TokenTypeHierarchyXMLHandler collect(String xml) throws Exception {
		return parse(xml, new TokenTypeHierarchyXMLHandler(false));
	}//collect
	
	/* Una entrada de tipo completa con sus generalizaciones */
	private static String type(String name, String generics) {
		// generics is put inside generic as raw XML, so an empty string yields an empty generic
		// element.
		return "<typeentry><type>"+name+"</type><equals>type</equals><level>1</level>" +
			"<defaultmatch><regexp>a</regexp><text>t</text></defaultmatch><generic>"+generics+"</generic></typeentry>";
	}//type
	
	/* Un documento con estas entradas y el primer tipo en la zona por defecto */
	private static String doc(String entries) {
		return "<hierarchy>"+entries+"<defaultzone><type>A</type></defaultzone></hierarchy>";
	}//doc
	
	@Test
	public void loadsTypesZonesRulesGenericsAndDefaultZone() throws Exception {
		// Declaration order is kept: A, then B, then zone Z. The allow of A under Z prints as a
		// generalization of Z, and the empty generic of B prints nothing.
		TokenTypeHierarchyXMLHandler handler = collect(LOAD);
		assertFalse(handler.hasErrors());
		assertEquals(
			"tipo \"A\" equals=text nivel=1 regexp=\"a+\" texto=\"ta\"\n" +
			"\tregla: zona=\"Z\" regexp=\"b\" propiedades=[tb]\n" +
			"\tgeneraliza: \"B\"\n" +
			"tipo \"B\" equals=type nivel=2 regexp=\"c\" texto=\"tc\"\n" +
			"zona \"Z\" regexp=\"z\" prefijo=1 sufijo=2\n" +
			"\tregla: zona=\"Z\" regexp=\"y\" propiedades=[3, 4]\n" +
			"\tgeneraliza: \"A\"\n" +
			"zona por defecto: \"B\" \"Z\"",
			handler.getHierarchy().toString());
	}//loadsTypesZonesRulesGenericsAndDefaultZone
	
	@Test
	public void collectModeKeepsEveryErrorWithItsLine() throws Exception {
		// Two faults at once: a level that is not a number, and a generic naming the undeclared
		// type C.
		TokenTypeHierarchyXMLHandler handler = collect(LOAD
			.replace("<level>2</level>", "<level>dos</level>")
			.replace("<type>B</type></generic>", "<type>C</type></generic>"));
		assertTrue(handler.hasErrors());
		assertNull(handler.getHierarchy());
		assertTrue(handler.getErrors().contains(
			"Línea 7:No se puede crear el tipo \"B\" porque el nivel no es un número"));
		boolean generic = false;
		for(String error : handler.getErrors()) {
			// The line of the undeclared-type error is not pinned, so any integer, even a negative
			// one, is accepted.
			generic |= error.matches("Línea -?\\d+:No esta declarado el tipo \"C\" .*");
		}//for
		assertTrue(handler.getErrors().toString(), generic);
	}//collectModeKeepsEveryErrorWithItsLine
	
	@Test
	public void throwModeAbortsAtTheFirstError() throws Exception {
		TokenTypeHierarchyXMLHandler handler = new TokenTypeHierarchyXMLHandler(true);
		try {
			parse(LOAD.replace("<level>2</level>", "<level>dos</level>"), handler);
			fail();
		} catch(SAXException e) {
			// The exception message has the same form as a stored error, line prefix included.
			assertEquals("Línea 7:No se puede crear el tipo \"B\" porque el nivel no es un número", e.getMessage());
		}//try-catch
		// In throw mode the error that was thrown is not also stored.
		assertFalse(handler.hasErrors());
	}//throwModeAbortsAtTheFirstError
	
	@Test
	public void progressHearsStartPhasesAndLines() throws Exception {
		final List<String> heard = new ArrayList<String>();
		parse(LOAD, new TokenTypeHierarchyXMLHandler(false, new ProgressNotificator() {
			public void startProgress() { heard.add("start"); }
			public void message(String text) { heard.add(text); }
			// Each line is recorded once, so the checks do not depend on how many times a line is
			// reported.
			public void progress(int line) { if(!heard.contains("line "+line)) heard.add("line "+line); }
		}));
		// startProgress comes first, then the phase message for reading the XML.
		assertEquals(Arrays.asList("start", "Procesando el archivo xml de jerarquía"), heard.subList(0, 2));
		assertTrue(heard.contains("line 2"));
		assertTrue(heard.contains("line 11"));
		// The generalization phase is the last thing reported, after every line.
		assertEquals("Procesando las generalizaciones de la jerarquía", heard.get(heard.size() - 1));
	}//progressHearsStartPhasesAndLines
	
	@Test
	public void secureErrorIsStoredWithoutThrowing() throws Exception {
		TokenTypeHierarchyXMLHandler handler = new TokenTypeHierarchyXMLHandler(true);
		// addSecureError stores the message even in throw mode.
		handler.addSecureError("propio");
		assertEquals(Arrays.asList("propio"), handler.getErrors());
		// An error stored before parsing is enough for the hierarchy to come back null.
		assertNull(parse(LOAD, handler).getHierarchy());
	}//secureErrorIsStoredWithoutThrowing
	
	@Test
	public void whitespacePrefixOrSufixMeansNone() throws Exception {
		// A prefix or sufix holding only whitespace becomes null, both in the zone itself and in a
		// match rule.
		String text = collect(LOAD
			.replace("<prefix>1</prefix><sufix>2</sufix>", "<prefix> </prefix><sufix>\n\t</sufix>")
			.replace("<prefix>3</prefix>", "<prefix> </prefix>")).getHierarchy().toString();
		assertTrue(text, text.contains("prefijo=null sufijo=null"));
		assertTrue(text, text.contains("propiedades=[null, 4]"));
	}//whitespacePrefixOrSufixMeansNone
	
	@Test
	public void equalsMustBeTextOrType() throws Exception {
		TokenTypeHierarchyXMLHandler handler = collect(LOAD.replace("<equals>text</equals>", "<equals>Text</equals>"));
		assertTrue(handler.getErrors().contains(
			"Línea 5:No se puede crear el tipo \"A\" porque \"equals\" no es ni \"text\" ni \"type\""));
		assertNull(handler.getHierarchy());
	}//equalsMustBeTextOrType
	
	@Test
	public void structureErrorsAreReported() throws Exception {
		/* Etiqueta fuera de su lugar: se rechaza con su cierre y el resto se procesa sin más errores */
		TokenTypeHierarchyXMLHandler handler = collect(LOAD.replace("<generic/>", "<generic/><prefix>1</prefix>"));
		assertNull(handler.getHierarchy());
		// The exact list shows that after the stray prefix and its closing tag are rejected, the
		// rest of the document adds no further error.
		assertEquals(Arrays.asList("Línea 7:No procede el elemento \"prefix\"",
			"Línea 7:No se puede cerrar un elemento \"prefix\" porque se esperaba uno \"typeentry\""),
			handler.getErrors());
		/* Falta un hijo obligatorio */
		List<String> errors = collect(LOAD.replace("<level>2</level>", "")).getErrors();
		assertTrue(errors.toString(), errors.contains(
			"Línea 7:El elemento \"typeentry\" no contiene ningún elemento \"level\""));
	}//structureErrorsAreReported
	
	@Test
	public void missingTextChildrenEndWithStoredErrors() throws Exception {
		// Each case drops one required text child of a default match or a match, or leaves it
		// empty, and each must end with the stored missing-data error.
		String[] broken = {
			LOAD.replace("<equals>text</equals>", ""),
			LOAD.replace("<prefix>1</prefix>", "<prefix></prefix>"),
			LOAD.replace("<sufix>2</sufix>", ""),
			LOAD.replace("<regexp>z</regexp>", ""),
			LOAD.replace("<regexp>b</regexp>", ""),
			LOAD.replace("<regexp>y</regexp>", ""),
			LOAD.replace("<prefix>3</prefix>", ""),
			LOAD.replace("<sufix>4</sufix>", "")};
		for(String xml : broken) {
			TokenTypeHierarchyXMLHandler handler = collect(xml);
			assertNull(handler.getHierarchy());
			assertTrue(handler.getErrors().toString(), handler.getErrors().toString().contains(
				"No se puede crear la entrada porque algún dato falta"));
		}//for
	}//missingTextChildrenEndWithStoredErrors
	
	@Test
	public void cycleIsReportedWhateverTheOrder() throws Exception {
		String a = type("A", "<type>B</type>"), b = type("B", "<type>C</type>"), c = type("C", "<type>A</type>");
		// Both orders close the cycle A, B, C, back to A, so the cycle check cannot depend on
		// which entry comes last.
		for(String entries : new String[] {a+b+c, a+c+b}) {
			TokenTypeHierarchyXMLHandler handler = collect(doc(entries));
			assertTrue(handler.getErrors().toString(), handler.getErrors().toString().contains(
				"Se ha producido un ciclo al introducir la generalización de"));
		}//for
		// With C generalizing nothing the chain has no cycle, and nothing is reported.
		assertFalse(collect(doc(a+b+type("C", ""))).hasErrors());
	}//cycleIsReportedWhateverTheOrder
	
}//TokenTypeHierarchyXMLHandlerTest
