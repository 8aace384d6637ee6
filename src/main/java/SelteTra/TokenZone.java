package SelteTra;

import java.util.regex.Pattern;

/**
 * Zona de la jerarquía.
 */
public class TokenZone extends WebTextMatcher {
	
	private Integer prefix; //Prefijo de la zona, null si no tiene
	private Integer sufix; //Sufijo de la zona, null si no tiene
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param name Nombre de la zona
	 * @param defaultRegexp Expresión regular por defecto
	 * @param prefix Prefijo, null si no tiene
	 * @param sufix Sufijo, null si no tiene
	 * @param hierarchy Jerarquía a la que pertenece
	 */
	public TokenZone(String name, Pattern defaultRegexp, Integer prefix, Integer sufix,
						TokenTypeHierarchy hierarchy) {
		super(name, defaultRegexp, hierarchy);
		this.prefix = prefix;
		this.sufix = sufix;
	}//TokenZone
	
	public String toString() {
		return "zona \""+name+"\" regexp=\""+defaultRegexp+"\" prefijo="+prefix+
				" sufijo="+sufix+super.toString();
	}//toString
	
}//TokenZone
