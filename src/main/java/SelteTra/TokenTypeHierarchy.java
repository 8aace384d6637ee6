package SelteTra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jerarquía de tipos y zonas: los matchers por nombre, sus generalizaciones
 * y los matchers de la zona por defecto.
 */
public class TokenTypeHierarchy {
	
	private Map<String, WebTextMatcher> matchers; //Matchers por nombre en el orden en que se declaran
	private Map<WebTextMatcher, List<WebTextMatcher>> generalizations; //Generalizaciones de cada matcher
	private List<WebTextMatcher> defaultZone; //Matchers de la zona por defecto
	
	/**
	 * Constructor de la clase.
	 */
	public TokenTypeHierarchy() {
		matchers = new LinkedHashMap<String, WebTextMatcher>();
		generalizations = new HashMap<WebTextMatcher, List<WebTextMatcher>>();
		defaultZone = new ArrayList<WebTextMatcher>();
	}//TokenTypeHierarchy
	
	/**
	 * Registra un matcher con su nombre.
	 * 
	 * @param matcher Matcher a registrar
	 */
	public void addMatcher(WebTextMatcher matcher) {
		matchers.put(matcher.getName(), matcher);
	}//addMatcher
	
	/**
	 * Obtiene el matcher registrado con un nombre.
	 * 
	 * @param name Nombre del matcher
	 * @return El matcher o null si no está declarado
	 */
	public WebTextMatcher getMatcher(String name) {
		return matchers.get(name);
	}//getMatcher
	
	/**
	 * Registra que "generic" generaliza a "matcher".
	 * 
	 * @param matcher Matcher más concreto
	 * @param generic Matcher que lo generaliza
	 */
	public void addGeneralization(WebTextMatcher matcher, WebTextMatcher generic) {
		List<WebTextMatcher> generics = generalizations.get(matcher);
		if(generics == null) {
			generics = new ArrayList<WebTextMatcher>();
			generalizations.put(matcher, generics);
		}//if
		generics.add(generic);
	}//addGeneralization
	
	/**
	 * Añade un matcher a la zona por defecto.
	 * 
	 * @param matcher Matcher de la zona por defecto
	 */
	public void addDefaultZoneMatcher(WebTextMatcher matcher) {
		defaultZone.add(matcher);
	}//addDefaultZoneMatcher
	
	/**
	 * Devuelve los matchers en el orden en que se declararon, con sus generalizaciones,
	 * y después los de la zona por defecto.
	 */
	public String toString() {
		StringBuilder text = new StringBuilder();
		for(WebTextMatcher matcher : matchers.values()) {
			text.append(matcher).append("\n");
			List<WebTextMatcher> generics = generalizations.get(matcher);
			if(generics != null) {
				for(WebTextMatcher generic : generics) {
					text.append("\tgeneraliza: \"").append(generic.getName()).append("\"\n");
				}//for
			}//if
		}//for
		text.append("zona por defecto:");
		for(WebTextMatcher matcher : defaultZone) {
			text.append(" \"").append(matcher.getName()).append("\"");
		}//for
		return text.toString();
	}//toString
	
}//TokenTypeHierarchy
