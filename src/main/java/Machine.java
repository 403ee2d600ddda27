import java.awt.Image;

class Machine {

	int x;
	int y;
	Image img;

	
	Machine (int x1, int y1)
	{
		init (x1,y1);
	}
	
	Machine ()
	{
		init (0,0);
	}
	
	void init (int x1, int y1)
	{
           	x=x1;
		y=y1;
                // A new machine always faces down.
                img = Bulldoze.img_bull_d;
		
        }
  
		
	
	// Перемещения бульдозера 	
	
	void moveUp (boolean isMove)
	{
        // The image changes even when isMove is false, so the bulldozer turns to face a direction
        // without moving.
        if (isMove) y--;
        img = Bulldoze.img_bull_u;
        
 	}
 	
 	void moveDown (boolean isMove)
	{
        if (isMove) y++;
        img = Bulldoze.img_bull_d;
 	}
 	
 	
 	void moveRight (boolean isMove)
	{
        if (isMove) x++;
        img = Bulldoze.img_bull_r;
 	}
 	
	
	void moveLeft (boolean isMove)
	{
        if (isMove) x--;
        img = Bulldoze.img_bull_l;
 	}
	
	
 }
