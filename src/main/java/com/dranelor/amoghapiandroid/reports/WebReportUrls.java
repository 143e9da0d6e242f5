/*
 * Declares an empty class in the reports package with no fields or methods.
 */
package com.dranelor.amoghapiandroid.reports;

public class WebReportUrls {

}
