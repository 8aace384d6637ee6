package SelteTra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Base de los elementos de la jerarquía (tipos y zonas): un nombre, una expresión
 * regular por defecto y las reglas de match que dependen de la zona.
 */
public abstract class WebTextMatcher {
	
	protected String name; //Nombre con el que se registra en la jerarquía
	protected Pattern defaultRegexp; //Expresión regular por defecto
	protected TokenTypeHierarchy hierarchy; //Jerarquía a la que pertenece
	private List<MatchRule> matchRules; //Reglas de match en el orden en que se añaden
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param name Nombre del matcher
	 * @param defaultRegexp Expresión regular por defecto
	 * @param hierarchy Jerarquía a la que pertenece
	 */
	public WebTextMatcher(String name, Pattern defaultRegexp, TokenTypeHierarchy hierarchy) {
		this.name = name;
		this.defaultRegexp = defaultRegexp;
		this.hierarchy = hierarchy;
		matchRules = new ArrayList<MatchRule>();
	}//WebTextMatcher
	
	/**
	 * Añade una regla de match para una zona.
	 * 
	 * @param zoneName Nombre de la zona
	 * @param regexp Expresión regular de la regla
	 * @param properties Propiedades de la regla
	 */
	public void addMatchRule(String zoneName, Pattern regexp, Object[] properties) {
		MatchRule rule = new MatchRule();
		rule.zoneName = zoneName;
		rule.regexp = regexp;
		rule.properties = properties;
		matchRules.add(rule);
	}//addMatchRule
	
	/**
	 * Obtiene el nombre del matcher.
	 * 
	 * @return Nombre del matcher
	 */
	public String getName() {
		return name;
	}//getName
	
	/**
	 * Devuelve las reglas de match, una por línea.
	 */
	public String toString() {
		StringBuilder text = new StringBuilder();
		for(MatchRule rule : matchRules) {
			text.append("\n\tregla: zona=\""+rule.zoneName+"\" regexp=\""+rule.regexp+
					"\" propiedades="+Arrays.toString(rule.properties));
		}//for
		return text.toString();
	}//toString
	
	
	/**
	 * Clase interna para almacenar una regla de match
	 */
	private class MatchRule {
		public String zoneName = null;
		public Pattern regexp = null;
		public Object[] properties = null;
	}//MatchRule
	
}//WebTextMatcher
