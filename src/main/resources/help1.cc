Driving
Up drives faster, down brakes and then reverses. Left and right steer.
Fire fires the nitro while it lasts. Hold a turn at speed, or press 8 while turning, for a drift bonus.
Quick race
Pick a track set with up and down and a track with left and right. Key 4 sets the traffic, * the laps and # the direction. Locked tracks open as you win career events.
Options
Choose rivals, sound, camera and controls. Auto controls accelerate for you.
