/*
 * Declares an empty type with no fields or methods.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

public class ParadaCercanasJson 
{
}
