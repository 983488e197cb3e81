/*
 * Declares an empty class with no fields or methods.
 */
package it.evnebex.lemconfig.model;

public class Output
{
}
