/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.lanmera.support;

public class Placeholder {}
