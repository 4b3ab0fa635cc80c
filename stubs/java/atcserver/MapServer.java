/* Stand-in del server del distretto ATC, che qui non si puo' avere: serve le mappe di una
 * cartella. GET /atc/get_version.php risponde [{"info":"<nome della cartella>"}], GET /atc/atc.zip
 * i file KML della cartella compressi senza cartelle, creato a ogni richiesta.
 * Avvio : java atcserver.MapServer <cartella mappe> <porta>
 */
package atcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MapServer
{
   public static HttpServer start(File maps , int port) throws IOException
   {
      HttpServer server = HttpServer.create(
         new InetSocketAddress(InetAddress.getLoopbackAddress() , port) , 0) ;
      server.createContext("/atc/get_version.php" , exchange -> send(exchange ,
         "application/json" ,
         ("[{\"info\":\"" + maps.getName() + "\"}]").getBytes(StandardCharsets.UTF_8))) ;
      server.createContext("/atc/atc.zip" , exchange -> send(exchange , "application/zip" ,
         zip(maps))) ;
      server.start() ;
      return server ;
   }

   static byte[] zip(File maps) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream() ;
      try ( ZipOutputStream zip = new ZipOutputStream(bytes) )
      {
         File[] files = maps.listFiles((dir , name) -> name.endsWith(".kml")) ;
         Arrays.sort(files) ;
         for ( File file : files )
         {
            zip.putNextEntry(new ZipEntry(file.getName())) ;
            zip.write(Files.readAllBytes(file.toPath())) ;
            zip.closeEntry() ;
         }
      }
      return bytes.toByteArray() ;
   }

   private static void send(HttpExchange exchange , String type , byte[] body) throws IOException
   {
      exchange.getResponseHeaders().set("Content-Type" , type) ;
      exchange.sendResponseHeaders(200 , body.length) ;
      try ( OutputStream out = exchange.getResponseBody() )
      {
         out.write(body) ;
      }
   }

   public static void main(String[] args) throws IOException
   {
      HttpServer server = start(new File(args[0]) , Integer.parseInt(args[1])) ;
      System.out.println("Server mappe ATC su " + server.getAddress() + " , versione "
         + new File(args[0]).getName()) ;
   }
}
