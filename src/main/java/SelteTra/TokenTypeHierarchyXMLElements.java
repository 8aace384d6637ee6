package SelteTra;

/**
 * Elementos del XML de la jerarquía de tipos. Cada elemento conoce su etiqueta
 * y el elemento que lo contiene; una misma etiqueta puede ser varios elementos
 * según donde aparezca.
 */
public enum TokenTypeHierarchyXMLElements {
	
	NONE("", null),
	HIERARCHY("hierarchy", NONE),
	DEFAULTZONE("defaultzone", HIERARCHY),
	DEFAULTZONE_TYPE("type", DEFAULTZONE),
	DEFAULTZONE_ZONE("zone", DEFAULTZONE),
	TYPEENTRY("typeentry", HIERARCHY),
	TYPEENTRY_TYPE("type", TYPEENTRY),
	EQUALS("equals", TYPEENTRY),
	LEVEL("level", TYPEENTRY),
	TYPEENTRY_DEFAULTMATCH("defaultmatch", TYPEENTRY),
	TYPEENTRY_DEFAULTMATCH_REGEXP("regexp", TYPEENTRY_DEFAULTMATCH),
	TYPEENTRY_DEFAULTMATCH_TEXT("text", TYPEENTRY_DEFAULTMATCH),
	TYPEENTRY_MATCH("match", TYPEENTRY),
	TYPEENTRY_MATCH_ZONE("zone", TYPEENTRY_MATCH),
	TYPEENTRY_MATCH_REGEXP("regexp", TYPEENTRY_MATCH),
	TYPEENTRY_MATCH_TEXT("text", TYPEENTRY_MATCH),
	GENERIC("generic", TYPEENTRY),
	GENERIC_TYPE("type", GENERIC),
	ZONEENTRY("zoneentry", HIERARCHY),
	ZONEENTRY_ZONE("zone", ZONEENTRY),
	ZONEENTRY_DEFAULTMATCH("defaultmatch", ZONEENTRY),
	ZONEENTRY_DEFAULTMATCH_REGEXP("regexp", ZONEENTRY_DEFAULTMATCH),
	DEFAULTMATCH_PREFIX("prefix", ZONEENTRY_DEFAULTMATCH),
	DEFAULTMATCH_SUFIX("sufix", ZONEENTRY_DEFAULTMATCH),
	ZONEENTRY_MATCH("match", ZONEENTRY),
	ZONEENTRY_MATCH_ZONE("zone", ZONEENTRY_MATCH),
	ZONEENTRY_MATCH_REGEXP("regexp", ZONEENTRY_MATCH),
	MATCH_PREFIX("prefix", ZONEENTRY_MATCH),
	MATCH_SUFIX("sufix", ZONEENTRY_MATCH),
	ALLOW("allow", ZONEENTRY),
	ALLOW_TYPE("type", ALLOW),
	ALLOW_ZONE("zone", ALLOW);
	
	private String tag; //Etiqueta del elemento en el XML
	private TokenTypeHierarchyXMLElements container; //Elemento que contiene a este
	
	private TokenTypeHierarchyXMLElements(String tag, TokenTypeHierarchyXMLElements container) {
		this.tag = tag;
		this.container = container;
	}//TokenTypeHierarchyXMLElements
	
	/**
	 * Obtiene el elemento que contiene a este.
	 * 
	 * @return Elemento contenedor (NONE para la raíz)
	 */
	public TokenTypeHierarchyXMLElements getContainer() {
		return container;
	}//getContainer
	
	/**
	 * Devuelve la etiqueta del elemento tal cual aparece en el XML.
	 */
	public String toString() {
		return tag;
	}//toString
	
}//TokenTypeHierarchyXMLElements
