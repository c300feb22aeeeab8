/*
 * Holds a width and height and fits a size inside a container while keeping its aspect ratio; the
 * other two overloads wrap their arguments and delegate to the static version.
 */
package com.MidaTra.Plugin;

public class Dimension {
   public int width;
   public int height;
   
   public Dimension() {
	   width = 0;
	   height = 0;
   }
  
   public Dimension(int width, int height) {
      this.width = width;
      this.height = height;
   }
 
   public static Dimension getScaledDimension(Dimension size, Dimension container){
       
       Dimension scaledDimension = new Dimension(size.width,size.height);
       
       // Clamps width first, then height if still too tall; sizes already inside are returned
       // unchanged, never enlarged.
       if (size.width> container.width) {
           scaledDimension.width   = container.width;
           // Integer division truncates: 2000x1000 into 1024x1024 gives 1024x512.
           scaledDimension.height  = scaledDimension.width * size.height / size.width;
       }
       
       if (scaledDimension.height> container.height) {
           scaledDimension.height  = container.height;
           scaledDimension.width   = scaledDimension.height * size.width / size.height;
       }
       
       return scaledDimension;
   }
   
   public static Dimension getScaledDimension(int width, int height, int maxWidth, int maxHeight){
       Dimension size = new Dimension(width, height);
       Dimension container = new Dimension(maxWidth, maxHeight);
       return getScaledDimension(size, container);
   } 
   
   public Dimension getScaledDimension(Dimension container){
       return getScaledDimension(this, container);
   }

}
