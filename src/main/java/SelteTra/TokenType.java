package SelteTra;

import java.util.regex.Pattern;

/**
 * Tipo de token de la jerarquía.
 */
public class TokenType extends WebTextMatcher {
	
	private boolean equalsByText; //true si dos tokens se comparan por texto, false si por tipo
	private Integer level; //Nivel del tipo
	private String textPattern; //Patrón del texto por defecto
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param name Nombre del tipo
	 * @param equalsByText Dice si se compara por texto o por tipo
	 * @param level Nivel del tipo
	 * @param defaultRegexp Expresión regular por defecto
	 * @param textPattern Patrón del texto por defecto
	 * @param hierarchy Jerarquía a la que pertenece
	 */
	public TokenType(String name, boolean equalsByText, Integer level, Pattern defaultRegexp,
						String textPattern, TokenTypeHierarchy hierarchy) {
		super(name, defaultRegexp, hierarchy);
		this.equalsByText = equalsByText;
		this.level = level;
		this.textPattern = textPattern;
	}//TokenType
	
	public String toString() {
		return "tipo \""+name+"\" equals="+(equalsByText ? "text" : "type")+" nivel="+level+
				" regexp=\""+defaultRegexp+"\" texto=\""+textPattern+"\""+super.toString();
	}//toString
	
}//TokenType
