Race
Up: faster
Down: brake, reverse
Left, right: steer
Fire: nitro
8 and a turn: drift
Quick race
4: traffic
*: laps
#: direction
Menus
Arrows: move
Fire or left soft key: select
Right soft key: back
