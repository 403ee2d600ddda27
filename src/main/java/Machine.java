import java.awt.Image;

class Machine {

	int x;
	int y;
	Image img;

	
	Machine (int x1, int y1)
	{
		init1 (x1,y1);
	}
	
	Machine ()
	{
		init1 (0,0);
	}
	
	void init1 (int x1, int y1)
	{
           	x=x1;
		y=y1;
                // A new machine always faces down.
                img = Bulldoze.img_bull_d;
		
        }
  
		
	
	// Перемещения бульдозера 	
	
	void moveUp (boolean flag)
	{
        int j = y;
        // The image changes even when flag is false, so the bulldozer turns to face a direction
        // without moving.
        if (flag) y = j-1;
        img = Bulldoze.img_bull_u;
        
 	}
 	
 	void moveDown (boolean flag)
	{
        int j = y;
        if (flag) y = j+1;
        img = Bulldoze.img_bull_d;
 	}
 	
 	
 	void moveRight (boolean flag)
	{
        int i = x;
        if (flag) x = i+1;
        img = Bulldoze.img_bull_r;
 	}
 	
	
	void moveLeft (boolean flag)
	{
        int i = x;
        if (flag) x = i-1;
        img = Bulldoze.img_bull_l;
 	}
	
	
 }
