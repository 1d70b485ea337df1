/*
 * Declares an empty class with no fields or methods.
 */
package com.cydelin.findthedifferenceforkids;

public class LevelItem {
}
