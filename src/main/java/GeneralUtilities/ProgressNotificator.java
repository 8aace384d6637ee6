package GeneralUtilities;

/**
 * Recibe los avisos del avance de un procesamiento largo.
 * La implementación la da quien llama al procesamiento.
 */
public interface ProgressNotificator {
	
	/**
	 * Avisa de que el procesamiento comienza.
	 */
	public void startProgress();
	
	/**
	 * Avisa de la fase en la que se encuentra el procesamiento.
	 * 
	 * @param text Mensaje de la fase
	 */
	public void message(String text);
	
	/**
	 * Avisa de la posición a la que ha llegado el procesamiento.
	 * 
	 * @param position Posición alcanzada (en el xml, la línea)
	 */
	public void progress(int position);
	
}//ProgressNotificator
