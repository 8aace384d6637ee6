package SelteTra;

import GeneralUtilities.ProgressNotificator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Manejador de la entrada XML referente a las jerarquías de
 * clases de la gramática del lenguaje natural para una web específica.
 */
public class TokenTypeHierarchyXMLHandler extends DefaultHandler {
	
	/**
	 * When true, the first addError aborts parsing with a SAXException instead of collecting the
	 * message.
	 */
	private boolean throwExceptions = false; //dice si se lanzan excepciones al primer error
	private Locator locator = null; //Almacena el Locator
	
	private List<String> errorMessages; //Almacena los mensajes de los posibles errores
	/**
	 * One rule governs the values. A key holding null is a required child not yet seen, and
	 * checkHaveAllElements reports it on close. A non-null value (Boolean true, a list, a string
	 * or a MatchEntry) is optional or already supplied. A key absent from the map is a child that
	 * createStructure rejects.
	 */
	private Map<TokenTypeHierarchyXMLElements, Object> containedElements; //Mapea los elementos que puede contener el elemento ultimo
	private Stack<Map<TokenTypeHierarchyXMLElements, Object>> elementStack; //Almacena los elementos ya procesados
	/**
	 * A repeated class name replaces the earlier list.
	 */
	private Map<String, List<String>> generalizationsList; // Contiene una entrada por cada clase en el archivo y una lista con las clases que esta clase generaliza
	private Map<String, Set<String>> inverseGeneralizations; //Contiene una entrada por cada clase en el archivo y una lista con todas las clases que generalizan a esta clase
	
	
	/**
	 * Together with the tag name, it selects the enum value in getElement. After each close it
	 * moves to getContainer().
	 */
	private TokenTypeHierarchyXMLElements lastElement; //Ultimo elemento abierto
	/**
	 * Null means no character data has arrived since the last start tag.
	 */
	private String lastString = null; //Contenido de la ultima cadena procesada
	
	private TokenTypeHierarchy hierarchy; //Estructura donde se almacenan los resultados
	
	private ProgressNotificator progressNotificator = null; //Va notificando el avance del procesamiento del documento
	
	private int lastLine = 0;
	private int lastColumn = 0;
	private int positionCounter = 0;
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param throwExceptions Dice si se deben lanzar excepciones al primer error
	 */
	public TokenTypeHierarchyXMLHandler(boolean throwExceptions) {
		super();
		/* Se lanzan excepciones al producirse el primer error? */
		this.throwExceptions = throwExceptions;
		/* Creo la lista de mensajes de error */
		errorMessages = new LinkedList<String>();
	} //TokenTypeHierarchyXMLHandler
	
	/**
	 * notificator may be null, and every progress call is guarded.
	 */
	public TokenTypeHierarchyXMLHandler(boolean throwExceptions, ProgressNotificator notificator) {
		this(throwExceptions);
	
		progressNotificator = notificator;
	} //TokenTypeHierarchyXMLHandler
	
	
	/* **********************************************
	 * Métodos implementados y sobrecargados de ContentHandler
	 * *********************************************/
	
	/**
	 * Comienza la inspección del documento.
	 * Inicializa las estructuras usadas durante el procesado.
	 */
	public void startDocument() throws SAXException {
		
		super.startDocument();
		
		if(progressNotificator != null) {
			progressNotificator.startProgress();
			progressNotificator.message("Procesando el archivo xml de jerarquía");
		}
		
		/* Se crea el mapa donde se guardan las entradas de la jerarquía */
		generalizationsList = new HashMap<String, List<String>>();
		inverseGeneralizations = new HashMap<String, Set<String>>();
		
		/* El último elemento creado es ninguno porque todavía no se ha creado nada */
		lastElement = TokenTypeHierarchyXMLElements.NONE;
		/* Se crea la estructura de la jerarquía */
		hierarchy = new TokenTypeHierarchy();
		/* Se crea la pila donde de encolan los elementos procesados  */
		elementStack = new Stack<Map<TokenTypeHierarchyXMLElements, Object>>();
		/* Se configura el elemento actual */
		setContainedTypes();
	}//startDocument
	
	/**
	 * Notifica el principio de un elemento con uri del espacio de nombres,
	 * el nombre local y el nombre "crudo" (con prefijo) y un mapa de atributos.
	 * En el caso de que no ocurra error pasa el elemento ultimo a la pila y cambia el elemento ultimo.
	 * Si hay algún error avisa.
	 */
	public void startElement(String uri, String localName, String name, Attributes attr) throws SAXException {
		
		// Tags are matched on the raw qualified name together with the open element, so a
		// namespace prefix makes a tag unknown. A rejected element is not pushed, and lastElement
		// stays unchanged.
		super.startElement(uri, localName, name, attr);
		
		/* Comprobar que elemento de la jerarquia es posible crearlo aqui y crear el elemento */
		TokenTypeHierarchyXMLElements element = getElement(name);
		/* Si nos viene esta etiqueta es que está en un lugar indebido */
		if(element == TokenTypeHierarchyXMLElements.NONE) {
			/* Añadir error de elemento no permitido aquí */
			addError("No procede el elemento \""+name+"\"");
			/* No aseguro un orden si no me dice el elemento que tengo que crear así que no sigo */
			return;
		}//if
		/* Si no ha sido indebido aseguro el orden*/
		lastElement = element;
		/* Añado el elemento anterior a la lista de elementos de la estructura */
		elementStack.push(containedElements);
		/* Creo un nuevo mapa asociado al elemento actual */
		setContainedTypes();
		
		/* Reseteo el puntero al último String procesado */
		lastString = null;
	}//startElement
	
	
	/**
	 * Recibe informacion de texto dentro de elementos.
	 * En el caso de que sea un elemento con contenido de texto lo añade a la cadena correspondiente;
	 * en otro caso lo ignora.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		super.characters(ch, start, length);
		
		
		if(progressNotificator != null) {
			// Progress is measured in input lines, as reported by the locator.
			progressNotificator.progress(locator.getLineNumber());
		}
		
		/* Solo se almacena el texto de los elementos cuyo contenido es texto */
		if(lastElement == TokenTypeHierarchyXMLElements.ALLOW_TYPE ||
				lastElement == TokenTypeHierarchyXMLElements.ALLOW_ZONE || 
				lastElement == TokenTypeHierarchyXMLElements.DEFAULTZONE_TYPE || 
				lastElement == TokenTypeHierarchyXMLElements.DEFAULTZONE_ZONE || 
				lastElement == TokenTypeHierarchyXMLElements.EQUALS || 
				lastElement == TokenTypeHierarchyXMLElements.GENERIC_TYPE || 
				lastElement == TokenTypeHierarchyXMLElements.LEVEL || 
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_REGEXP || 
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_TEXT || 
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_REGEXP || 
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_TEXT || 
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_ZONE || 
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_TYPE || 
				lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH_REGEXP || 
				lastElement == TokenTypeHierarchyXMLElements.DEFAULTMATCH_PREFIX || 
				lastElement == TokenTypeHierarchyXMLElements.DEFAULTMATCH_SUFIX || 
				lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_REGEXP || 
				lastElement == TokenTypeHierarchyXMLElements.MATCH_PREFIX || 
				lastElement == TokenTypeHierarchyXMLElements.MATCH_SUFIX || 
				lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_ZONE || 
				lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_ZONE) {
			/* El elemento es correcto así que creo un espacio de memoria para guardar el texto y lo almaceno */
			if(lastString == null) {lastString = new String();};
			// SAX may deliver one text node in several calls, so text is appended rather than
			// replaced: "ab" then "cd" gives "abcd". lastString is reset only in startElement.
			for(int i = 0; i < length; i++) {
				lastString += ch[start+i];
			}//for
		}//if
		
	}//characters
	

	/**
	 * Notifica el final de un elemento con uri del espacio de nombres,
	 * el nombre local y el nombre "crudo" (con prefijo).
	 * Comprueba el orden del cierre del elemento y crea el elemento o sea crea el objeto que quede en esta posición en la estructura.
	 * Al final devuelve a "lastElement" el elemento contenedor del actual.
	 * Si hay algún error avisa.
	 */
	public void endElement(String uri, String localName, String name) throws SAXException {
		
		/* Comprobar que etiqueta de cierre no es y si todos los elementos u objetos
		 * necesarios han sido creados y estan en el orden correcto (en lastElement esta el abierto esperado).
		 * Cerrar el elemento actual */
		
		super.endElement(uri, localName, name);
		
		/* Primero miro que el elemento de cierre es el esperado */
		if(!name.equals(lastElement.toString())) {
			/* El elemento de cierre no es el adecuado asi que añado un error */
			addError("No se puede cerrar un elemento \""+name+
						"\" porque se esperaba uno \""+lastElement+"\"");
			/* Es el cierre de un elemento rechazado, que no se apiló: no hay nada que cerrar */
			return;
		}//if
		
		/* Ahora compruebo que todos los elementos requeridos han sido almacenados */
		checkHaveAllElements();
		
		/* Ahora debo crear la estructura para este elemento , primero tengo que recuperar
		 * un elemento de la pila, este dato seria el elemento padre del elemento actual */
		if(elementStack.size() == 0) {
			/* Si no tengo ningún elemento en la pila no se puede seguir procesando */
			throw new SAXException("La pila de objetos está vacía");
		}//if
		/* Ok, guardo el estado actual de elementos en una variable local y recojo
		 * el estado anterior de la pila */
		Map<TokenTypeHierarchyXMLElements, Object> elements = containedElements;
		// An empty stack is fatal in either mode, because there would be no parent map to receive
		// the result. The closing element's own map is checked first. Popping then restores the
		// parent's map, so createStructure writes the result into the parent. Swapping these steps
		// would check or fill the wrong map. The close test compares the raw tag name with
		// lastElement's toString(), so that string must equal the tag name.
		containedElements = elementStack.pop();
		
		/* Ahora creo la estructura para este elemento */
		createStructure(elements);
		/* Ahora como se ha cerrado finalmente, almaceno en ultimo elemento el superior */
		lastElement = lastElement.getContainer();
	}//endElement
	
	
	/**
	 * Notifica el final del documento.
	 * Debe controlarse si hay algún error aquí que no fue notificado por
	 * cuestiones de consistencia del documento
	 * 
	 * Si hay algún error avisa.
	 */
	public void endDocument() throws SAXException {
		
		super.endDocument();
		
		/* Compruebo que la pila de elementos está vacía */
		if(elementStack.size() != 0) {
			/* No lo está y eso es muy malo, lanzar un error */
			addError("Al llegar al final del documento la pila de datos no estaba vacía");
		}
		
		/* Ahora tengo que generar todas las generalizaciones que he almacenado: le doy una vuelta
		 * al mapa y genero las generalizaciones comprobando que existen los matchers */
		if(progressNotificator != null) {
			progressNotificator.message("Procesando las generalizaciones de la jerarquía");
		}
		// Generalizations are resolved only here, once every matcher is declared, so a generic may
		// name a class defined later. A missing source or target skips only that one link.
		for(String startString : generalizationsList.keySet()) {
			for(String endString : generalizationsList.get(startString)) {
				WebTextMatcher startMatcher = hierarchy.getMatcher(startString);
				WebTextMatcher endMatcher = hierarchy.getMatcher(endString);
				if(startMatcher == null) {
					addError("No esta declarado el matcher \""+startString+"\" " +
							"necesario para la generalización \""+startString+"\" -> \""+endString+"\"");
					/* No tiene sentido continuar sin el matcher de origen, es imposible generar
					 * las generalizaciones a este matcher */
					continue;
				}//if
				if(endMatcher == null) {
					addError("No esta declarado el tipo \""+endString+"\" " +
							"necesario para la generalización \""+startString+"\" -> \""+endString+"\"");
					continue;
				}//if
				/* Finalmente agrego la generalización al arbol de clases */
				hierarchy.addGeneralization(startMatcher, endMatcher);
			}//for
		}//for
		
		/* Todos los datos que tenía para la estructura pueden ser destruidos */
		containedElements = null;
		// Working structures are released, and startDocument recreates them. errorMessages is
		// created only in the constructor, so it keeps messages across documents parsed by the
		// same handler.
		elementStack = null;
		generalizationsList = null;
		inverseGeneralizations = null;
		lastElement = null;
		lastString = null;
		
		/* Y la jerarquía puede ser borrada si se produjo algún error */
		if(errorMessages.size() > 0) {
			// Any stored error discards the whole hierarchy, including errors added through
			// addSecureError, so getHierarchy then returns null.
			hierarchy = null;
		}
		
	}//endDocument
	
	/**
	 * Este método es sobrecargado para poder almacenar
	 * el objeto locator
	 */
	public void setDocumentLocator(Locator locator) {
		super.setDocumentLocator(locator);
		/* Almaceno el Locator para usarlo en los mensajes de error */
		this.locator = locator;
	}//setDocumentLocator
	
	
	/**
	 * Añade un error al handler sin lanzar nunca una excepción.
	 * 
	 * @param text Mensaje de error
	 */
	public void addSecureError(String text) {
		
		/* Aquí no tengo que lanzar exceptiones */
		String message;
		/* Antes de nada necesito el número de línea en el que estoy procesando */
		if(locator != null) {
			/* Lo tengo */
			message = "Línea "+locator.getLineNumber()+":"+text;
		}//if
		else {
			/* Tendré que mostrar el mensaje sin saber la línea */
			message = text;
		}//else
		
		/* Como no tengo que lanzar excepción este mensaje de error lo almaceno directamente */
		errorMessages.add(message);
		
	}//addSecureError
	
	
	/**
	 * Añade un error al handler. Reserva la posibilidad de lanzar una excepción
	 * al primer error
	 * 
	 * @param text Mensaje de error
	 */
	private void addError(String text) throws SAXException {
		
		String message;
		/* Antes de nada necesito el número de línea en el que estoy procesando */
		if(locator != null) {
			/* Lo tengo */
			message = "Línea "+locator.getLineNumber()+":"+text;
		}//if
		else {
			/* Tendré que mostrar el mensaje sin saber la línea */
			message = text;
		}//else
		
		/* Ahora debo decidir si se lanza la excepción */
		if(throwExceptions) {
			// In throwing mode the message travels only in the exception and is not added to
			// errorMessages.
			throw new SAXException(message);
		}//if
		
		/* Ok, llegando aquí se que tengo que almacenar el mensaje que he formado sin lanzar excepción */
		errorMessages.add(message);
		
	}//addError
	
	/**
	 * Obtiene cual es el elemento de la jerarquia que corresponde segun
	 * el nombre de la etiqueta y el elemento abierto actualmente.
	 * Si la correspondencia es correcta devuelve el elemento si no
	 * devuelve el elemento NONE.
	 * 
	 * @param name Nombre de la etiqueta
	 * @return Elemento correspondiente o NONE
	 */
	private TokenTypeHierarchyXMLElements getElement(String name) {
		
		/* Ok tengo k ir mirando al nombre del elemento e ir comparando */
		
		if(name.equals("allow") &&
				lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY) 
			return TokenTypeHierarchyXMLElements.ALLOW;
		
		// The same tag name maps to different elements depending on the open element: type under
		// allow, defaultzone, generic or typeentry.
		if(name.equals("type") &&
				lastElement == TokenTypeHierarchyXMLElements.ALLOW)
			return TokenTypeHierarchyXMLElements.ALLOW_TYPE;
		
		if(name.equals("zone") &&
				lastElement == TokenTypeHierarchyXMLElements.ALLOW)
			return TokenTypeHierarchyXMLElements.ALLOW_ZONE;
		
		if(name.equals("defaultzone") &&
				lastElement == TokenTypeHierarchyXMLElements.HIERARCHY)
			return TokenTypeHierarchyXMLElements.DEFAULTZONE;
		
		if(name.equals("type") &&
				lastElement == TokenTypeHierarchyXMLElements.DEFAULTZONE)
			return TokenTypeHierarchyXMLElements.DEFAULTZONE_TYPE;
		
		if(name.equals("zone") &&
				lastElement == TokenTypeHierarchyXMLElements.DEFAULTZONE)
			return TokenTypeHierarchyXMLElements.DEFAULTZONE_ZONE;
		
		if(name.equals("equals") && 
				 lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY)
			return TokenTypeHierarchyXMLElements.EQUALS;
	
		if(name.equals("generic") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY) 
			return TokenTypeHierarchyXMLElements.GENERIC;
		 
		if(name.equals("type") &&
		 		lastElement == TokenTypeHierarchyXMLElements.GENERIC)
			return TokenTypeHierarchyXMLElements.GENERIC_TYPE;
		 
		if(name.equals("hierarchy") &&
		 		lastElement == TokenTypeHierarchyXMLElements.NONE)
			return TokenTypeHierarchyXMLElements.HIERARCHY;
		
		if(name.equals("level") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY)
			return TokenTypeHierarchyXMLElements.LEVEL;
		
		if(name.equals("typeentry") &&
		 		lastElement == TokenTypeHierarchyXMLElements.HIERARCHY)
			return TokenTypeHierarchyXMLElements.TYPEENTRY;
		
		if(name.equals("defaultmatch") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH;
		
		if(name.equals("regexp") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_REGEXP;
		
		if(name.equals("text") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_TEXT;
		 
		if(name.equals("match") &&
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH;
		
		if(name.equals("regexp") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_REGEXP;
		
		if(name.equals("text") &&
				lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_TEXT;
		
		if(name.equals("zone") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_ZONE;
		
		if(name.equals("type") &&
		 		lastElement == TokenTypeHierarchyXMLElements.TYPEENTRY)
			return TokenTypeHierarchyXMLElements.TYPEENTRY_TYPE;
		 
		if(name.equals("zoneentry") &&
		 		lastElement == TokenTypeHierarchyXMLElements.HIERARCHY)
			return TokenTypeHierarchyXMLElements.ZONEENTRY;
		
		if(name.equals("defaultmatch") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY)
			return TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH;
		 
		if(name.equals("regexp") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH)
			return TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH_REGEXP;
		 
		if(name.equals("prefix") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH)
			return TokenTypeHierarchyXMLElements.DEFAULTMATCH_PREFIX;
		 
		if(name.equals("sufix") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH)
			return TokenTypeHierarchyXMLElements.DEFAULTMATCH_SUFIX;
		 
		if(name.equals("match") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY)
			return TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH;
		
		if(name.equals("regexp") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_REGEXP;
		 
		if(name.equals("prefix") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.MATCH_PREFIX;
		 
		if(name.equals("sufix") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.MATCH_SUFIX;
		 
		if(name.equals("zone") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH)
			return TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_ZONE;
		 
		if(name.equals("zone") &&
		 		lastElement == TokenTypeHierarchyXMLElements.ZONEENTRY)
			return TokenTypeHierarchyXMLElements.ZONEENTRY_ZONE;
		 
		 /* Si no se reconoce al elemento */
		 return TokenTypeHierarchyXMLElements.NONE;
	}//getElement
	
	/**
	 * Configura la variable "containedElements" conteniendo la lista de
	 * elementos que puede contener un tipo de elemento concreto.
	 * En algunos casos, en los que se añaden muchas entradas, las listas son
	 * preinicializadas como listas vacías, para no dar error si no hay ninguna.
	 */
	private void setContainedTypes() {
		/* Mapa con los elementos necesarios */
		containedElements = new HashMap<TokenTypeHierarchyXMLElements, Object>();
		/* Añadir los objetos necesarios */
		switch(lastElement) {
			// Preset values decide what is required. Null keys are mandatory, Boolean(true) marks
			// an optional child, and an empty list lets a list stay empty. Elements that hold text
			// have no case here and get an empty map.
			case NONE:
				containedElements.put(TokenTypeHierarchyXMLElements.HIERARCHY, null);
				break;
			case HIERARCHY:	
				containedElements.put(TokenTypeHierarchyXMLElements.DEFAULTZONE, null);
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY, null);
				// zoneentry is optional and is never marked afterwards. typeentry stays null until
				// the first typeentry closes, so at least one typeentry is required.
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY, 
								new Boolean(true));
				break;
			case DEFAULTZONE:
				containedElements.put(TokenTypeHierarchyXMLElements.DEFAULTZONE_TYPE, null);
				// Zone names are added to the DEFAULTZONE_TYPE list, so this key only keeps a zone
				// child legal. At least one type or zone must appear to fill DEFAULTZONE_TYPE.
				containedElements.put(TokenTypeHierarchyXMLElements.DEFAULTZONE_ZONE,
								new Boolean(true));
				break;
			case ZONEENTRY:
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_ZONE, null);
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH, null);
				// allow is required in every zoneentry, even when it lists nothing.
				containedElements.put(TokenTypeHierarchyXMLElements.ALLOW, null);
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH, 
									new LinkedList<MatchEntry>());
				break;
			case ZONEENTRY_DEFAULTMATCH:
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH_REGEXP, null);
				containedElements.put(TokenTypeHierarchyXMLElements.DEFAULTMATCH_PREFIX, null);
				containedElements.put(TokenTypeHierarchyXMLElements.DEFAULTMATCH_SUFIX, null);
				break;
			case ALLOW:
				// Preset lists let allow and generic be empty without a missing-element error.
				containedElements.put(TokenTypeHierarchyXMLElements.ALLOW_TYPE, new LinkedList<String>());
				containedElements.put(TokenTypeHierarchyXMLElements.ALLOW_ZONE, new Boolean(true));
				break;
			case ZONEENTRY_MATCH:
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_ZONE, null);
				containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_REGEXP, null);
				containedElements.put(TokenTypeHierarchyXMLElements.MATCH_PREFIX, null);
				containedElements.put(TokenTypeHierarchyXMLElements.MATCH_SUFIX, null);
				break;
			case TYPEENTRY:
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_TYPE, null);
				containedElements.put(TokenTypeHierarchyXMLElements.EQUALS, null);
				containedElements.put(TokenTypeHierarchyXMLElements.LEVEL, null);
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH, null);
				containedElements.put(TokenTypeHierarchyXMLElements.GENERIC, null);
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH, 
											new LinkedList<MatchEntry>());
				break;
			case TYPEENTRY_DEFAULTMATCH:
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_REGEXP, null);
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_TEXT, null);
				break;
			case TYPEENTRY_MATCH:
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_ZONE, null);
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_REGEXP, null);
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_TEXT, null);
				break;
			case GENERIC:
				containedElements.put(TokenTypeHierarchyXMLElements.GENERIC_TYPE, 
									new LinkedList<String>());
				break;
		}//switch
	}//setContainedTypes
	
	/**
	 * Comprueba que ya han sido introducidos todos los elementos necesarios
	 * para crear estructura actual.
	 * 
	 * Si hay algún error avisa.
	 */
	private void checkHaveAllElements() throws SAXException {
		
		
		// Thrown in both modes, because without a map nothing can be checked.
		if(containedElements == null) {
			/* Problema, es posible que el mapa de elementos necesarios sea null, eso
			 * no se puede seguir procesando, lanzo una excepción directamente y finalizo */
			throw new SAXException("La lista de elementos necesitados es null");
		}//if
		
		// Each key still null is a required child that never appeared. Each gets its own message,
		// or the first one throws in throwing mode.
		for(TokenTypeHierarchyXMLElements element : containedElements.keySet()) {
			
			/* Si el objeto de la lista no existe doy un error */
			if(containedElements.get(element) == null) {
				addError("El elemento \""+lastElement+"\""+ 
						" no contiene ningún elemento \""+element+"\"");
			}//if
		}//for
		
		
	}//checkHaveAllElements
	
	/**
	 * Crea una estructura correspondiente a un elemento actual y en base a la información
	 * que contiene el mapa de datos recibido.
	 * 
	 * En el caso de que se produzca algún problema avisa.
	 */
	private void createStructure(Map<TokenTypeHierarchyXMLElements, Object> elements) throws SAXException {
		
		/* Tengo que crear la estructura correspondiente segun el elemento
		 * actual y los datos que me vengan en elements y agregarla a 
		 * la estructura de la jerarquía. */
		
		/* Comprobar primero que me viene un elemento que contenga este elemento */
		if(!containedElements.containsKey(lastElement)	&&
				lastElement != TokenTypeHierarchyXMLElements.GENERIC_TYPE) {
			/* El elemento actual no contiene este elemento, lanzo un error
			 * grave y termino */
			addError("No se espera un elemento \""+lastElement+"\"");
			// Nothing is built for an element its parent does not declare, and the parent map is
			// left unchanged.
			return;
		}//if
		
		/* Aprovecho y recorto cualquier espacio en blanco o salto de línea
		 * o tabulación lo pueda contener el String para no considerar errores
		 * donde no tengo que poner errores */
		if(lastString != null) {
			// Trimming turns whitespace-only content into the empty string. <prefix> </prefix>
			// stores "", which createZoneEntry reads as no prefix. <prefix></prefix> never calls
			// characters, so lastString stays null and the element is reported as missing.
			lastString = lastString.trim();
		}//if
		
		/* Ok ahora ir creando los elementos según los elementos creo esto */
		switch(lastElement) {
			/* Estos elementos al almacenarse en la lista en "containElement"
			 * se almacen automáticamente como objetos necesitados por el padre
			 * y esta condición se chequea al principio del método. O sea
			 * que todos estos comprobarán adicionalmente a la existencia
			 * de este elemento estén los hijos. Con lo cual estos elementos
			 * ya se pueden destruir, los subelementos se destruyen cuando se
			 * destruyen sus padres */
			case HIERARCHY:
				createHierarchy(elements);
				break;
			case DEFAULTZONE:
				/* Agrego los elementos de la hija a mi propia lista */
				upStringList(
					TokenTypeHierarchyXMLElements.DEFAULTZONE_TYPE,
					TokenTypeHierarchyXMLElements.DEFAULTZONE,
					elements);
				break;
			case DEFAULTZONE_TYPE:
			case DEFAULTZONE_ZONE:
				/* Agrego estas cadenas a su lista correspondiente */
				if(lastString == null) {
					addError("Se esperaba que hubiera un "+lastElement+" y no estaba");
					break;
				}//if
				// Zone names go into the DEFAULTZONE_TYPE list too. The default zone thus gets one
				// combined list of matcher names, which createHierarchy resolves by name.
				addToStringList(TokenTypeHierarchyXMLElements.DEFAULTZONE_TYPE, lastString);
				break;
			case ZONEENTRY:
				createZoneEntry(elements);
				break;
			case TYPEENTRY:
				/* Ok, creo el tipo proveniente del nodo */
				createTypeEntry(elements);
				/* Marco que ya existe al menos una entrada de tipo */
				containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY, 
						new Boolean(true));
				// The root is marked as having a typeentry whether or not createTypeEntry
				// succeeded.
				break;
			case TYPEENTRY_TYPE:
			case ZONEENTRY_ZONE:
				/* Tengo una cadena que almacenar en un objeto especial como
				 * el nombre de un objeto. Este nodo tambien debe existir pues
				 * esta comprobado que esta aquí. */
			case ZONEENTRY_DEFAULTMATCH_REGEXP:
			case DEFAULTMATCH_PREFIX:
			case DEFAULTMATCH_SUFIX:
			case ZONEENTRY_MATCH_REGEXP:
			case ZONEENTRY_MATCH_ZONE:
			case MATCH_PREFIX:
			case MATCH_SUFIX:
			case EQUALS:
			case LEVEL:
			case TYPEENTRY_DEFAULTMATCH_REGEXP:
			case TYPEENTRY_DEFAULTMATCH_TEXT:
			case TYPEENTRY_MATCH_ZONE:
			case TYPEENTRY_MATCH_REGEXP:
			case TYPEENTRY_MATCH_TEXT:
				 /* Estos nodos deben contener un texto (String) y hay que
				  * darselo al elemento (que espera por él) */
				if(lastString == null) {
					/* No está el texto de este nodo, que era esencial para
					 * la creación del elemento padre */
					addError("Se esperaba que hubiera \""+lastElement+"\" y no estaba");
					break;
				}//if
				/* Almaceno el String en el nodo */
				containedElements.put(lastElement, lastString);
				// A text child fills its key in the parent map. A repeated child overwrites the
				// earlier value, so the last one wins.
				break;
			case ZONEENTRY_DEFAULTMATCH:
				/* Saco del mapa los datos que me interesan y creo un objeto
				 * que los almacena, comprobando que los tipos son correctos */
				try {
					MatchEntry matchEntry = new MatchEntry();
					matchEntry.zoneName = null;
					// Default matches have no zone name, and the values are the trimmed strings
					// stored by the text children. The MatchEntry replaces the null key in the
					// parent, which satisfies the required check.
					matchEntry.regexp = (String)elements.get(TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH_REGEXP);
					matchEntry.prefix = (String)elements.get(TokenTypeHierarchyXMLElements.DEFAULTMATCH_PREFIX);
					matchEntry.sufix = (String)elements.get(TokenTypeHierarchyXMLElements.DEFAULTMATCH_SUFIX);
					/* Almaceno el objeto creado en el nivel inferior comprometiendo
					 * ya esta entrada */
					containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH, matchEntry);
				} catch(ClassCastException e) {
					addError("No se puede acceder a los elementos de un match");
				}//try-catch
				break;
			case ALLOW:
				/* Compruebo que la lista de matchers permitidos este inicializada */
				try {
					List<String> matchers = (List<String>)elements.get(TokenTypeHierarchyXMLElements.ALLOW_TYPE);
					if(matchers == null) {
						matchers = new ArrayList<String>(0);
						elements.put(TokenTypeHierarchyXMLElements.ALLOW_TYPE, matchers);
						}
				} catch(ClassCastException e) {
					addError("La lista de matchers permitidos no es del tipo esperado");
					}
				
				/* Subo la lista al elemento padre */
				upStringList(
						TokenTypeHierarchyXMLElements.ALLOW_TYPE,
						TokenTypeHierarchyXMLElements.ALLOW,	
						elements);
				break;
			case ALLOW_TYPE:
			case ALLOW_ZONE:
				/* Agrego estas cadenas a su lista correspondiente */
				if(lastString == null) {
					addError("Se esperaba que hubiera un "+lastElement+" y no estaba");
					break;
				}//if
				// Allowed zone names share the ALLOW_TYPE list with type names.
				addToStringList(TokenTypeHierarchyXMLElements.ALLOW_TYPE, lastString);
				break;
			case ZONEENTRY_MATCH:
				/* Tengo que agregar un elemento a la lista de matches */
				try {
					MatchEntry matchEntry = new MatchEntry();
					matchEntry.zoneName = (String)elements.get(
											TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_ZONE);
					matchEntry.regexp = (String)elements.get(
											TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH_REGEXP);
					matchEntry.prefix = (String)elements.get(
											TokenTypeHierarchyXMLElements.MATCH_PREFIX);
					matchEntry.sufix = (String)elements.get(
											TokenTypeHierarchyXMLElements.MATCH_SUFIX);
					
					/* Saco del mapa la lista donde agregar este match */
					@SuppressWarnings("unchecked")
					List<MatchEntry> entries = 
						(List<MatchEntry>)containedElements.get(TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH);
					// The parent preset an empty list, so matches accumulate in document order.
					// The fallback only creates the list when it is absent.
					if(entries == null) {
						/* Ooops parece que no estaba inicializada la lista */
						entries = new LinkedList<MatchEntry>();
						containedElements.put(TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH, entries);
					}//if
					/* Almaceno el elemento en la lista */
					entries.add(matchEntry);
				} catch(ClassCastException e) {
					addError("No se puede acceder a los elementos de un match");
				}//try-catch
				break;
			case TYPEENTRY_DEFAULTMATCH:
				/* Saco del mapa los datos que me interesan y creo un objeto
				 * que los almacena, comprobando que los tipos son correctos */
				try {
					MatchEntry matchEntry = new MatchEntry();
					matchEntry.zoneName = null;
					matchEntry.regexp = (String)elements.get(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_REGEXP);
					// Type default matches carry a regexp and a text pattern, while prefix and
					// sufix stay null.
					matchEntry.textPattern = (String)elements.get(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH_TEXT);
					/* Almaceno el objeto creado en el nivel inferior comprometiendo
					 * ya esta entrada */
					containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH, matchEntry);
				} catch(ClassCastException e) {
					addError("No se puede acceder a los elementos de un match");
				}//try-catch
				break;
			case TYPEENTRY_MATCH:
				/* Tengo que agregar un elemento a la lista de matches */
				try {
					MatchEntry matchEntry = new MatchEntry();
					matchEntry.zoneName = (String)elements.get(
											TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_ZONE);
					matchEntry.regexp = (String)elements.get(
											TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_REGEXP);
					matchEntry.textPattern = (String)elements.get(
											TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH_TEXT);
					/* Saco del mapa la lista donde agregar este match */
					@SuppressWarnings("unchecked")
					List<MatchEntry> entries = 
						(List<MatchEntry>)containedElements.get(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH);
					if(entries == null) {
						/* Ooops parece que no estaba inicializada la lista */
						entries = new LinkedList<MatchEntry>();
						containedElements.put(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH, entries);	
					}//if
					/* Almaceno el elemento en la lista */
					entries.add(matchEntry);
				} catch(ClassCastException e) {
					addError("No se puede acceder a los elementos de un match");
				}//try-catch
				break;
			case GENERIC:
				/* Compruebo que la lista de generalizaciones este inicializada */
				try {
					List<String> generics = (List<String>)elements.get(TokenTypeHierarchyXMLElements.GENERIC_TYPE);
					if(generics == null) {
						generics = new ArrayList<String>(0);
						elements.put(TokenTypeHierarchyXMLElements.GENERIC_TYPE, generics);
					}//if
				} catch(ClassCastException e) {
					addError("La lista de generalizaciones no es del tipo esperado");
				}//try-catch
				
				/* Subo la lista al elemento padre */
				upStringList(
						TokenTypeHierarchyXMLElements.GENERIC_TYPE,
						TokenTypeHierarchyXMLElements.GENERIC,
						elements);
				break;
			case GENERIC_TYPE:
				/* Agrego una linea a una lista de generalizaciones */
				if(lastString == null) {
					addError("Se esperaba que hubiera un "+lastElement+" y no estaba");
					break;
				}//if
				addToStringList(TokenTypeHierarchyXMLElements.GENERIC_TYPE, lastString);
				break;
				
		}//switch
		
		
	}//createStructure
	
	
	/**
	 * Agrega una cadena a una lista de cadenas que se espera esta contenida
	 * en el mapa en el lugar correspondiente.
	 * Si hay algún error avisa. 
	 * 
	 * @param element Elemento cuya lista recibe la cadena
	 * @param matcher Nombre del matcher
	 */
	private void addToStringList(TokenTypeHierarchyXMLElements element, String matcher)
		throws SAXException {
	
		/* Saco la lista de este elemento del mapa; si el objeto no es una lista
		 * el casting fallará y se avisa del error */
		try {
			// A null value becomes a new list, which also clears the parent's missing-element
			// check. A value that is not a list fails the cast and is reported below.
			@SuppressWarnings("unchecked")
			List<String> listString = (List<String>)containedElements.get(element);
			/* Si la lista es null es que no había nada sacado todavía del mapa */
			if(listString == null) {
				/* Ooops no estaba inicializada esta lista, la inicializo ahora
				 * en el mapa y luego meto la cadena */
				listString = new LinkedList<String>();
				containedElements.put(element, listString);
			}//if
			/* Ahora guardo la cadena en la lista */
			listString.add(matcher);
		} catch(ClassCastException e) {
			addError("La lista no estaba inicializada");
		}//try-catch
		
	}//addToStringList
	
	
	/**
	 * Hace que la lista de cadenas contenida en "element_lower" sea
	 * la lista de cadenas contenida en "element_greater" en el mapa.
	 * Si hay algún error avisa.
	 * 
	 * @param element_lower Elemento hijo que contiene la lista
	 * @param element_greater Elemento padre que recibe la lista
	 * @param elements Mapa de elementos del hijo
	 */
	private void upStringList(TokenTypeHierarchyXMLElements element_lower,
								TokenTypeHierarchyXMLElements element_greater,
								Map<TokenTypeHierarchyXMLElements, Object> elements) throws SAXException {
		
		// The child's list object itself is placed under the parent's key, so both maps hold the
		// same list. For example, the ALLOW_TYPE list of an allow element ends up under ALLOW in
		// the zoneentry map, where createZoneEntry reads it.
		try {
			/* Saco la Lista original */
			@SuppressWarnings("unchecked")
			List<String> stringList = (List<String>)elements.get(element_lower);
			if(stringList == null) {
				addError("La lista no está incializada");
				return;
			}//if
			/* Meto esta lista en mi mapa */
			containedElements.put(element_greater, stringList);
		} catch(ClassCastException e) {
			addError("La lista no está incializada");
		}//catch
	
		
	}//upStringList
	
	/**
	 * Crea un elemento de tipo "ZoneEntry" a partir del contenido del XML.
	 * Al final lo guarda en la jerarquía.
	 * 
	 * Si hay algún error avisa.
	 * 
	 * @param elements Mapa de elementos de la entrada
	 */
	@SuppressWarnings("unchecked")
	private void createZoneEntry(Map<TokenTypeHierarchyXMLElements, Object> elements)
		throws SAXException {
		
		String name = null; //almacenará el nombre de la zona para mostrar el mensaje de error
		
		try {
			/* Primero saco los datos que necesito del mapa de elementos */
			name = (String)elements.get(TokenTypeHierarchyXMLElements.ZONEENTRY_ZONE);
			MatchEntry defaultMatch = (MatchEntry)elements.get(TokenTypeHierarchyXMLElements.ZONEENTRY_DEFAULTMATCH);
			List<String> allows = (List<String>)elements.get(TokenTypeHierarchyXMLElements.ALLOW);
			List<MatchEntry> matches = (List<MatchEntry>)elements.get(TokenTypeHierarchyXMLElements.ZONEENTRY_MATCH);
			
			/* Compruebo que el nombre de la zona y su match por defecto no son null */
			if(name == null ||
				defaultMatch == null || defaultMatch.regexp == null ||
				defaultMatch.prefix == null || defaultMatch.sufix == null) {
				/* Problema, no se puede crear esta zona con los suficientes parametros */
				addError("No se puede crear la entrada porque algún dato falta");
				return;
			}//if
			
			/* Segundo compruebo que los datos son correctos y los transformo en objetos */

			/* Compruebo el prefijo */
			Integer prefix = null;
			// The prefix arrives trimmed. An empty string means no prefix (null); otherwise it
			// must parse as an int: "12" gives 12 and "-3" gives -3. "abc" or a value beyond int
			// range ends the method, so the zone is never added.
			if(!defaultMatch.prefix.trim().equals("")) {
				try {
					prefix = Integer.parseInt(defaultMatch.prefix);
				} catch (NumberFormatException e) {
					addError("El valor del prefijo de la zona "+name+" no es un número entero");
					return;
				}//catch
			}//if
			
			/* Compruebo el sufijo */
			Integer sufix = null;
			if(!defaultMatch.sufix.trim().equals("")) {
				try {
					sufix = Integer.parseInt(defaultMatch.sufix);
				} catch (NumberFormatException e) {
					addError("El valor del sufijo de la zona "+name+" no es un número entero");
					return;
				}//try-catch
			}//if
			
			/* Una vez compruebo estos elementos puedo crear la entrada de la zona, solo necesito comprobar
			 * que la expReg por defecto sea correcta */
			Pattern defaultRegexp = Pattern.compile(defaultMatch.regexp);
			
			/* Ok todo parece estar correcto así que puedo crear el match */
			TokenZone zone = new TokenZone(name, defaultRegexp, prefix, sufix, hierarchy);
			
			/* Agrego todos los matchs a la estructura */
			if(matches != null) { //Puede ser que no haya ninguna
				/* Las expresiones regulares pueden producir errores */
				for(MatchEntry entry : matches) {
					if(entry.regexp == null || entry.prefix == null || entry.sufix == null) {
						addError("No se puede crear la entrada porque algún dato falta");
						return;
					}//if
					// A bad rule regexp ends the whole zone. The method returns before addMatcher,
					// so none of it is registered.
					Pattern rulePattern = null;
					try {
						rulePattern = Pattern.compile(entry.regexp);
					}catch(PatternSyntaxException e) {
						addError("La expresión regular para la zona \""+entry.zoneName+"\" no es correcta");
						return;
					}//try-catch
					/* Compruebo prefijo y sufijo de los matchs */
					Integer prefixMatch = null;
					if(!entry.prefix.trim().equals("")) {
						try {
							prefixMatch = Integer.parseInt(entry.prefix);
						} catch (NumberFormatException e) {
							addError("El valor del prefijo de la zona "+name+" para la zona "+entry.zoneName+" no es un número entero");
							return;
						}//catch
					}//if
					
					/* Compruebo el sufijo */
					Integer sufixMatch = null;
					if(!entry.sufix.trim().equals("")) {
						try {
							sufixMatch = Integer.parseInt(entry.sufix);
						} catch (NumberFormatException e) {
							addError("El valor del sufijo de la zona "+name+" para la zona "+entry.zoneName+" no es un número entero");
							return;
						}//try-catch
					}//if
					// The order of these properties matters: prefix first, then sufix. Each is
					// null when its text was empty.
					Object[] properties = {prefixMatch,sufixMatch};
				
					/* Agrego la regla de match a la zona */
					zone.addMatchRule(entry.zoneName, rulePattern,  properties);
				} //for
			}//if

			/* Ahora he de añadir la zona creada a la jerarquía */
			hierarchy.addMatcher(zone);
			
			/* Y posteriormente registrar y comprobar las generalizaciones,
			 * la lista puede ser null si no hay nada */
			if(allows != null) {
				
				// Generalizations are recorded only after the zone is added, and endDocument
				// resolves them.
				checkGeneralizations(name, allows);
			}//if
			
		} catch(ClassCastException e) {
			addError("No se puede crear la entrada porque algún dato no es correcta");
			return;
		}catch(PatternSyntaxException e) {
			// Reached when the default regexp fails to compile. name is declared outside the try,
			// so it is available here.
			addError("La expresión regular por defect de la zona \""+name+"\" no es correcta");
			return;
		}//try-catch

	}//createZoneEntry
	
	
	/**
	 * Crea un elemento de tipo "TypeEntry" a partir del contenido de XML.
	 * Al final lo guarda en la jerarquía.
	 * 
	 * Si hay algún error avisa.
	 * 
	 * @param elements Mapa de elementos de la entrada
	 */
	@SuppressWarnings("unchecked")
	private void createTypeEntry(Map<TokenTypeHierarchyXMLElements, Object> elements)
		throws SAXException {
		
		String name = null; //Nombre del tipo debe ser almacenado aparte para mostrar el error
		
		try {
			/* Primero saco los datos que necesito del mapa de elementos */
			name = (String)elements.get(TokenTypeHierarchyXMLElements.TYPEENTRY_TYPE);
			String levelString = (String)elements.get(TokenTypeHierarchyXMLElements.LEVEL);
			String equalsString = (String)elements.get(TokenTypeHierarchyXMLElements.EQUALS);
			MatchEntry defaultMatch = (MatchEntry)elements.get(TokenTypeHierarchyXMLElements.TYPEENTRY_DEFAULTMATCH);
			List<String> generalizations = (List<String>)elements.get(TokenTypeHierarchyXMLElements.GENERIC);
			List<MatchEntry> matches = (List<MatchEntry>)elements.get(TokenTypeHierarchyXMLElements.TYPEENTRY_MATCH);

			/* Tengo que comprobar que estos parametros no sean null antes de seguir */
			if(name == null || equalsString == null || defaultMatch == null || defaultMatch.regexp == null 
					|| defaultMatch.textPattern == null){
				/* finalizo */
				addError("No se puede crear la entrada porque algún dato falta");
				return;
			}//if

			/* Segundo compruebo que los datos son correctos y los transformo en objetos */
			Integer level = null;
			try {
				// The level must be an integer such as "3". A missing level is null, which
				// parseInt also rejects with NumberFormatException.
				level = Integer.parseInt(levelString);
			} catch (NumberFormatException e) {
				addError("No se puede crear el tipo \""+name+"\" porque el nivel no es un número");
				return;
			}//catch
			
			/* Ahora sólo me queda comparar el String que me viene en equalsString y ver si es
			 * "type" o "text" */
			boolean equalsByText;
			
			// The comparison is exact and case-sensitive on the trimmed text. "text" sets
			// equalsByText, "type" clears it, and anything else, such as "Text", rejects the type.
			if(equalsString.equals("type") ||
					equalsString.equals("text")) {
				if(equalsString.equals("text")) {
					equalsByText = true;
				} else {
					equalsByText = false;
				}//else
			} else {
				/* Esto es un problema */
				addError("No se puede crear el tipo \""+name+"\" porque \"equals\" no es ni \"text\" ni \"type\"");
				return;
			}//else
			
			/* Ahora sólo me queda comprobar que la expresión regular por defecto sea correcta */
			Pattern defaultRegexp = Pattern.compile(defaultMatch.regexp);

			/* Ok pues ya puedo crear el objeto para este type */	
			TokenType type = new TokenType(name, equalsByText, level, defaultRegexp, defaultMatch.textPattern, hierarchy);
			
			/* Agrego todos los matchs a la estructura pero las expresiones regulares pueden dar
			 * errores */
			if(matches != null) { //Puede ser que no haya ninguna
				for(MatchEntry entry : matches) {
					if(entry.regexp == null) {
						addError("No se puede crear la entrada porque algún dato falta");
						return;
					}//if
					Pattern rulePattern = null;
					try {
						rulePattern = Pattern.compile(entry.regexp);
					} catch(PatternSyntaxException e) {
						/* Vaya, esta expresión regular no es correcta */
						addError("La expresión regular para el tipo \""+entry.zoneName+"\" no es correcta");
						return;
					}
					// Type rules carry only the text pattern as their property, unlike zone rules.
					Object[] properties = {entry.textPattern};
				
					/* Agrego la regla de match al tipo */
					type.addMatchRule(entry.zoneName, rulePattern, properties);
				} //for
			}//if

			/* Ahora he de añadir el tipo creado a la jerarquía */
			hierarchy.addMatcher(type);
			/* Y posteriormente registrar y comprobar las generalizaciones */
			
			if(generalizations != null) {
				
				checkGeneralizations(name,generalizations);
			}//if
		} catch(ClassCastException e) {
			addError("No se puede crear la entrada porque algún dato no es correcta");
			return;
		}catch(PatternSyntaxException e) {
			// The type is not added to the hierarchy, and its generalizations are not recorded.
			addError("La expresión regular por defecto del tipo \""+name+"\" no es correcta");
			/* Obviamente no se puede crear esta clase porque no es correcta la expresión regular
			 * por defecto */
		}//try-catch
		

	}//createTypeEntry
	
	
	/**
	 * Añade los elementos de la zona por defecto a partir del mapa de elementos que entra como parametro.
	 * Al final lo guarda en la jerarquía.
	 * Si hay algún error se avisa.
	 * 
	 * @param elements Mapa de elementos de la jerarquía
	 */
	@SuppressWarnings("unchecked")
	private void createHierarchy(Map<TokenTypeHierarchyXMLElements, Object> elements) 
		throws SAXException {
		
		/* Tengo una lista de cadenas (nombres de matchers) y los recojo y los aplico a la 
		 * zona por defecto uno por uno */
		List<String> matchers = null;
		try {
			// This runs when hierarchy closes, after every typeentry and zoneentry inside it has
			// been processed. Default-zone names may therefore refer to matchers declared later in
			// the file.
			matchers = (List<String>)elements.get(TokenTypeHierarchyXMLElements.DEFAULTZONE);
			if(matchers == null) {
				addError("La lista de matchers de la zona por defecto no esta inicializada");
				return;
			}//if
		} catch(ClassCastException e) {
			addError("La lista de matchers de la zona por defecto no es del tipo adecuado");
			return;
		}
		
		/* Paso por todos los matchers y se los doy a la zona por defecto */
		for(String name : matchers) {
			// An undeclared name is reported and skipped, and the remaining names are still added.
			WebTextMatcher matcher = hierarchy.getMatcher(name);
			if(matcher == null) {
				/* El matcher no lo tengo declarado y no se puede añadir a la zona por defecto,
				 * mensaje de error */
				addError("El matcher de la zona por defecto \""+name+"\" no esta declarado.");
			} else {
				/* El matcher existe así que se añade a la zona por defecto */
				hierarchy.addDefaultZoneMatcher(matcher);
			}//else
		}//for
		

	}//createHierarchy
	
	
	/**
	 * Agrega las generalizaciones del matcher a la lista de generalizaciones esperadas
	 * y comprueba que no se produzcan ciclos entre las generalizaciones.
	 * 
	 * @param typeName Nombre de la clase en cuestión.
	 * @param typeGeneralizations Generalizaciones de la clase.
	 */
	private void checkGeneralizations(String typeName, List<String> typeGeneralizations) 
		throws SAXException {
		
		/* Primero almaceno para cada clase la lista de generalizaciones */
		generalizationsList.put(typeName, typeGeneralizations);
		
		/* Para detectar ciclos, cada clase generalizada acumula esta clase y todas
		 * las clases que ya generalizaban a esta */
		Set<String> typeInverse = inverseGeneralizations.get(typeName); /* Guarda todas las clases que generalizan a esta clase */
		// typeInverse is only read. When no set exists yet, a fresh empty one is used and nothing
		// is stored for typeName. A repeated class name has already replaced the earlier list in
		// generalizationsList.
		if(typeInverse == null) {
			/* Nadie generaliza a esta clase, creo un conjunto vacio */
			typeInverse = new HashSet<String>();
		}//if
		// For each generic class gen, the set under gen collects typeName plus every class already
		// recorded under typeName, and so does every set that already holds gen, so each set holds
		// every class below it whatever the document order.
		for(String gen : typeGeneralizations) {
			Set<String> types = inverseGeneralizations.get(gen);
			if(types == null) {
				/* No tenía esta clase en el mapa, la agrego con un conjunto vacio */
				types = new HashSet<String>();
				inverseGeneralizations.put(gen, types);
			}//if
			types.add(typeName);
			// Copying typeInverse carries the chain along. After A lists B as generic, B's set is
			// {A}. When B then lists A, A's set receives B and also A, and the check below reports
			// a cycle.
			types.addAll(typeInverse);
			/* Las clases que están por encima de gen reciben también esta clase y las que tiene debajo */
			for(Set<String> upper : inverseGeneralizations.values()) {
				if(upper.contains(gen)) {
					upper.add(typeName);
					upper.addAll(typeInverse);
				}//if
			}//for
			/* Ahora compruebo que no haya un ciclo, o sea, que una clase generaliza a una
			 * clase y a su vez esta a la anterior */
			if(types.contains(gen)) {
				// The link stays in generalizationsList and in the sets when errors are only
				// collected.
				addError("Se ha producido un ciclo al introducir la " +
						"generalización de \""+typeName+
						"\" a \""+gen+"\"");
			}//if
		}//for
		
		
	}//checkGeneralizations
	
	/**
	 * Obtiene la jerarquía de tipos que se ha procesado si todo ha ido bien
	 * y null si se produjo algun error.
	 * 
	 * @return TokenTypeHierarchy Jerarquía que se ha cargado, si se produjo algún error
	 * devuelve null.
	 */
	public TokenTypeHierarchy getHierarchy() {
		// Null before parsing and after any stored error.
		return hierarchy;
	}//getHierarchy
	
	/**
	 * Indica si ocurrieron errores o no.
	 * 
	 * @return boolean Devuelve true si existieron errores
	 */
	public boolean hasErrors() {
		if(errorMessages.size() > 0) {
			return true;
		}//if
		else {
			/* No hubo mensajes de error */
			return false;
		}//else
	}//hasErrors
	
	/**
	 * Obtiene la lista de mensajes de error durante el procesado
	 * (si existieron errores).
	 * 
	 * @return Lista de mensajes de error.
	 */
	public List<String> getErrors() {
		// Returns the list held by the handler, so later errors show up in it.
		return errorMessages;
	}//getErrors
	
	
	
	
	/**
	 * Clase interna para almacenar las entradas de un match cuando están incompletas
	 */
	private class MatchEntry {
		
		/**
		 * One holder serves zone and type matches, and fields a match kind does not use stay null.
		 */
		public String zoneName = null;
		public String regexp = null;
		public String textPattern = null;
		public String prefix = null;
		public String sufix = null;
	}//MatchEntry
	
	
}//TokenTypeHierarchyXMLHandler
