package lorverio.cuandollega.smpnuevedejulio.clases;

/**
 * Element type of the reply's "interseccion" array. The intersection service answers in the
 * "calles" array (CallesJson), so no value of this type is read.
 */
public class InterseccionJson
{
}
