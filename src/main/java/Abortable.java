/**
   Reports whether an operation was aborted.
*/
interface Abortable
 {
	boolean IsAborted ();
}
