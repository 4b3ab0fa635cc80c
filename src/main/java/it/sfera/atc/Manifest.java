/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package it.sfera.atc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest
{
   public static final class permission
   {
      public static final String MAPS_RECEIVE = "it.sfera.atc.permission.MAPS_RECEIVE" ;
   }
}
