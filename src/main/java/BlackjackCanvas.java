/*
 * Runs a three-card game against two simulated opponents on a full-screen canvas. paint() charges
 * the entry stake, may place an opponent's opening bet, draws the table and then calls repaint(),
 * so it redraws continuously. keyReleased() moves between menus that are told apart by the label
 * in bec[0]. From there it deals through hit(), raises through placeBet() and settles through
 * winner(). hit() on a bust and winner() both end the round by calling keyReleased(KEY_NUM0),
 * which clears the table for the next deal.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BlackjackCanvas extends Canvas{
private ABJ game;
private Random rng;
/**
 * Index into cp.cardImages, stepped once a second through 0..3.
 */
private int animFrame=0;
/**
 * The three labels shown in the tooltip; bec[0] also selects which menu the keys act on.
 */
private String[] bec;
/**
 * Points of each card slot, with 0 meaning empty; getPoints() sums all three.
 */
private int[] cardValues;
private int cardCount;
/**
 * -1 until the first centre press; it names the slot drawn face down while cardStr for that slot
 * is still null.
 */
private int faceDownSlot=-1;

private boolean dialogOkDown;
private int[] cardSuits;
private String[] cardStr;
private long lastTime;
private String[] messages;
/**
 * showBet stays true until an opponent's opening bet has been made in this round.
 */
private boolean firstFolded,secondFolded,playerFolded,showBet=true,luckyRound;

private int screenWidth, screenHeight, fontHeight, difficulty;
private Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
private boolean initialized=false,helpPressed,fireDown,menuPressed,dialogShown;
private CardPainter cp;





/**
 * difficulty is expected to be 0, 1 or 2. Any exception during setup is printed and swallowed.
 */
public BlackjackCanvas(ABJ midlet,int level){
try{
difficulty = level;
game=midlet;
setFullScreenMode(true);
bec=new String[3];
screenWidth = getWidth();
screenHeight = getHeight();
bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";
rng=new Random();
cardValues=new int[3];
cardSuits=new int[3];
opponentPoints=new int [2];
cardStr=new String[3];
messages=new String[10];
money=ABJ.money;
cp=new CardPainter();
// Levels 1 and 2 need at least 100 and 300 to play. Any key release with less than that returns to
// MenuScreen.
if(difficulty==1&&money<100){
dialogShown=true;
messages[0]="Мало денег.";}
if(difficulty==2&&money<300){
dialogShown=true;
messages[0]="Мало денег.";}

}catch(Exception ex){ex.printStackTrace();}
}



public final void paint(Graphics g){
if(!initialized){
g.setFont(font);
fontHeight = g.getFont().getHeight();
cp.init(g,true);
cp.setCenterLabel("Взять");
cp.setRightLabel("Уйти");
cp.setLeftLabel("Умения");
initialized = true;
}
cp.setGraphics(g);

// bank of 0 marks a round with no entry stake yet. For level 1 the player pays 70 and the bank
// starts at 210.
if(bank==0&&!dialogShown){
if(difficulty==0){
money-=20;
bank=60;}
else
if(difficulty==1){
money-=70;
bank=210;}
else{
money-=200;
bank=600;}
// Going below zero resets money to 500 and shows a notice.
if(money<0){
dialogShown=true;
messages[0]="Начинаем заново.";
money=500;}}

// Runs with a 40% chance on each frame, but only acts once the first card is dealt. It then clears
// showBet, so at most one opening bet happens per round.
if(showBet==true&&randomRange(0,1000)<400){
int openingBet=0;
switch(randomRange(0,5)){
case 0:
case 1:
case 2:
case 3:
case 4:
// Every case yields 150.
case 5: openingBet=150; break;
}if(cardValues[0]!=0){

// Coin flips: which opponent opens, and whether the other accepts and doubles the bet.
if(randomRange(0,2)==0){
if(randomRange(0,2)==1){
// An accepted bet puts both stakes in the bank: 150<<1 adds 300.
bank+=openingBet<<1;
messages[0]="Перв. игр. пост. "+openingBet+" руб";
messages[1]="Второй принял.";
}else{
bank+=openingBet;
messages[0]="Перв. игр. пост. "+openingBet+" руб";
messages[1]="Второй не принял.";
secondFolded=true;}}else{
if(randomRange(0,2)==1){
bank+=openingBet<<1;
messages[0]="Вт. игр. пост. "+openingBet+" руб";
messages[1]="Первый принял.";
}else{
bank+=openingBet;
messages[0]="Вт. игр. пост. "+openingBet+" руб";
messages[1]="Первый не принял.";
firstFolded=true;}}
showBet=false;
dialogShown=true;}}

if (System.currentTimeMillis() - lastTime > 1000){
if (animFrame == 3) {
animFrame = 0;
} else {
animFrame++;
}
lastTime = System.currentTimeMillis();
}

g.setColor(0x000000);
g.fillRect(0, 0, screenWidth, screenHeight);

CardPainter.drawHorizontalGradient(g,0,0,screenWidth, fontHeight+1, 0x999999, 0);
CardPainter.drawHorizontalGradient(g,0,fontHeight+1,screenWidth, 2, 0, 0x999999);
g.setColor(0xFFFFFF);

int i;
// A slot shows its card once cardStr is set, or a face-down card while faceDownSlot points at it.
for(i=0; i<3; i++){
if(cardStr[i]!=null)
cp.drawCard(cardStr[i],cardSuits[i],10+i*50,screenHeight/2);
else
if(faceDownSlot==i)
cp.drawCard("null",cardSuits[i],10+i*50,screenHeight/2);

}
// The cards are drawn with g too and leave it in their suit colour.
g.setColor(0xFFFFFF);
g.drawString("ABlackJack - Игра",0,0,Graphics.TOP|Graphics.LEFT);
g.drawString("Ваши деньги: "+money, 0, fontHeight+3, 0);
g.drawString("Банк: "+bank, 0, (fontHeight << 1)+3, 0);
g.drawString("Ваши очки: "+getPoints(), 0, (fontHeight * 3)+3, 0);

// Shows energy against its cap of stats[1]*3+11, e.g. 17 for stats[1]=2, followed by + while
// willpower can still be used.
if(willpowerReady) g.drawString("Умения: "+ener+"/"+(ABJ.stats[1]*3+11)+"/+",0,(fontHeight << 2)+3,0);
else
g.drawString("Умения: "+ener+"/"+(ABJ.stats[1]*3+11)+"/-",0,(fontHeight << 2)+3,0);
 cp.drawTooltip(bec, screenWidth/2, screenHeight - fontHeight - 40);
g.drawImage(cp.cardImages[animFrame], screenWidth / 2, screenHeight - (fontHeight << 1), Graphics.BOTTOM | Graphics.HCENTER);

cp.drawSoftKeys(helpPressed, fireDown, menuPressed);

if(dialogShown)
cp.drawDialog(messages, dialogOkDown);

// Requests the next frame, which keeps the animation and the random opening bet running.
repaint();
}
private int[] opponentPoints;
/**
 * Picks both opponents' scores from the difficulty thresholds, builds the result dialog and pays
 * the bank out on a win. It then clears the bank and the fold flags and resets the table.
 */
private void winner(){
int rd;
int ss=0,sn=0,ww=0,against=0,pl1=0;
if(difficulty==0){
ss=800;
sn=600;
ww=400;
against=19;
pl1=14;
}
else
if(difficulty==1){
ss=700;
sn=500;
ww=350;
against=20;
pl1=16;
}else
if(difficulty==2){
ss=600;
sn=450;
ww=300;
against=21;
pl1=16;
}

// Above ss an opponent has 21, else above sn 20, else above ww a strong hand, else a weak one.
if((rd=randomRange(0,1000))>ss)
opponentPoints[0]=21;

else if(rd>sn)
opponentPoints[0]=20;

else if(rd>ww){
// randomRange excludes the upper bound, so against=19 gives 16..18.
opponentPoints[0]=randomRange(16,against);
}
else{
opponentPoints[0]=randomRange(6,pl1);
}

if((rd=randomRange(0,1000))>ss)
opponentPoints[1]=21;

else if(rd>sn)
opponentPoints[1]=20;

else if(rd>ww){
opponentPoints[1]=randomRange(16,against);
}
else{
opponentPoints[1]=randomRange(6,pl1);
}

// A tie with a remaining opponent counts as a win. Folding both opponents wins unless the player
// folded.
messages[0]="Вы: "+getPoints();
if(playerFolded)messages[0]="Вы: Сброс";
if(!firstFolded)
messages[1] = "Игрок 1: "+opponentPoints[0];else messages[1]="Игрок 1: Сброс";
if(!secondFolded)
messages[2] = "Игрок 2: "+opponentPoints[1];else messages[2]="Игрок 2: Сброс";

// lost only when every player still in scores higher, or after folding
if((getPoints()<opponentPoints[1]||secondFolded)&&(getPoints()<opponentPoints[0]||firstFolded)&&!(firstFolded&&secondFolded)||playerFolded)
messages[3]="Вы проиграли.";
else{
messages[3]="Вы выиграли "+bank+" руб. !";
money+=bank;
ABJ.exp++;}


dialogShown=true;
bank=0;
firstFolded=false;
secondFolded=false;
playerFolded=false;
// Reuses the new-round reset in keyReleased.
keyReleased(Canvas.KEY_NUM0);
GameStorage.saveGame(money);
}
/**
 * Deals one card into the lowest empty slot and ends the round with a loss if the total goes over
 * 21. Aces always count 11.
 */
private void hit(){
cardCount++;
// r is drawn from 0..47, four values for each card.
int k=0,ps=0,r=randomRange(0,48),suit=randomRange(0,3);

// The skill level in skills[0] raises the lowest card dealt: level 1 maps 0..11 to 4, and level 5
// gives only kings or aces.
if(luckyRound){
if(ABJ.skills[0]==1){
if(r<12)
k=4;
else
if(r<16)
k=5;
else
if(r<20)
k=6;
else
if(r<24)
k=7;
else
if(r<24)
k=8;
else
if(r<28)
k=9;
else
if(r<32)
k=10;
else
if(r<36){
k=10;
ps=1;}
else
if(r<40){
k=10;
ps=2;}
else
if(r<44){
k=10;
ps=3;}
else
k=11;
}else if(ABJ.skills[0]==2){
if(r<20)
k=6;
else
if(r<24)
k=7;
else
if(r<24)
k=8;
else
if(r<28)
k=9;
else
if(r<32)
k=10;
else
if(r<36){
k=10;
ps=1;}
else
if(r<40){
k=10;
ps=2;}
else
if(r<44){
k=10;
ps=3;}
else
k=11;}else if(ABJ.skills[0]==3){
if(r<24)
k=8;
else
if(r<28)
k=9;
else
if(r<32)
k=10;
else
if(r<36){
k=10;
ps=1;}
else
if(r<40){
k=10;
ps=2;}
else
if(r<44){
k=10;
ps=3;}
else
k=11;}else if(ABJ.skills[0]==4){
if(r<32)
k=10;
else
if(r<36){
k=10;
ps=1;}
else
if(r<40){
k=10;
ps=2;}
else
if(r<44){
k=10;
ps=3;}
else
k=11;}else if(ABJ.skills[0]==5){
if(r<20){
k=10;
ps=3;}
else
k=11;}




}else{
// Four values of r per card; 28..31 is a plain 10, 32..43 are the three face cards worth 10, and
// 44..47 is an ace worth 11.
if(r<4)
k=2;
else
if(r<8)
k=3;
else
if(r<12)
k=4;
else
if(r<16)
k=5;
else
if(r<20)
k=6;
else
if(r<24)
k=7;
else
if(r<24)
k=8;
else
if(r<28)
k=9;
else
if(r<32)
k=10;
else
if(r<36){
k=10;
ps=1;}
else
if(r<40){
k=10;
ps=2;}
else
if(r<44){
k=10;
ps=3;}
else
k=11;
;}
// The card fills the first empty slot of cardValues; a slot value of 0 marks it empty, so a replaced card
// is cleared to 0 before hit().
if(cardValues[0]==0){
cardValues[0]=k;
cardSuits[0]=suit;
if(ps==0)
cardStr[0]=""+k;else
switch(ps){
case 3: cardStr[0]="Король"; break;
case 2:
cardStr[0]="Дама";
break;
case 1:
cardStr[0]="Валет";
break;}}
else
if(cardValues[1]==0){
cardValues[1]=k;
cardSuits[1]=suit;
if(ps==0)
cardStr[1]=""+k;else
switch(ps){
case 3: cardStr[1]="Король"; break;
case 2:
cardStr[1]="Дама";
break;
case 1:
cardStr[1]="Валет";
break;}}
else
if(cardValues[2]==0){
cardValues[2]=k;
cardSuits[2]=suit;
if(ps==0)
cardStr[2]=""+k;else
switch(ps){
case 3: cardStr[2]="Король"; break;
case 2:
cardStr[2]="Дама";
break;
case 1:
cardStr[2]="Валет";
break;}}


// For example 10+9+5=24 busts. The bank is forfeited and the dialog shows the total before the
// slots are cleared.
if(getPoints()>21){
messages[0]="Перебор: "+getPoints();
cardValues=new int[3];
cardStr=new String[3];
dialogShown=true;
keyReleased(Canvas.KEY_NUM0);
firstFolded=false;secondFolded=false;

bank=0;}}
/**
 * Moves s from money into the bank and stake. Each opponent still in matches it with probability
 * 70, 50 or 40 percent for 50, 100 or 150, and folds otherwise.
 */
private void placeBet(int s){
int probb=0;
money-=s;
bank+=s;
stake+=s;
if(s==50){
probb=70;
}
else if(s==100){
probb=50;
}
else if(s==150){
probb=40;
}

// The next free message line, so the second acceptance moves up when the first opponent folded.
int i=1;
messages[0] = "Ваша ставка: " +s;
if (firstFolded!=true) {
if(randomRange(0,100) < probb){
bank+=s;
messages[1] = "Первый игрок принял.";
i++;
}
else{
firstFolded = true;
}
}
if (secondFolded!=true) {
if(randomRange(0,100) < probb){
bank+=s;
messages[i] = "Второй игрок принял.";
}
else{
secondFolded = true;
}
}
dialogShown=true;
// With nobody left to play against, the round is settled at once.
if (firstFolded&&secondFolded){winner();
}
}
/**
 * Empty slots add 0, so this is the current hand total.
 */
private int getPoints(){
return cardValues[0]+cardValues[1]+cardValues[2];
}


/**
 * Only records presses for drawing; all actions happen on release.
 */
protected final void keyPressed(int keyCode){
if(keyCode==-5&&!dialogShown){
fireDown=true;
}else if(keyCode==-5){
dialogOkDown=true;}
if(keyCode==-6)
helpPressed=true;
if(keyCode==-7)
menuPressed=true;

}
private int randomRange(int min, int max){
// Uses the unsigned shift so the value is non-negative before the modulo; the result is in [min,
// max), e.g. randomRange(0,1) always returns 0 and randomRange(0,48) gives 0..47.
return ((rng.nextInt() >>> 1) % (max - min)) + min;
}


/**
 * Player's money, loaded from ABJ.money in the constructor and saved after each winner() call.
 */
private int money=500;
/**
 * Pot for the current round; 0 means the entry stake is still due.
 */
private int bank=0;

/**
 * Dispatches on the current menu, then handles the centre key, the two side keys and the reset key
 * independently.
 */
protected final void keyReleased(int keyCode){
int entryBank,i;
int p=getGameAction(keyCode);
if(difficulty==0)
entryBank=60;
else if(difficulty==1)
entryBank=210;
else
entryBank=600;
// i is the amount the opponents added to the bank beyond the entry stake; 0 means they made no
// extra bets.
i=bank-entryBank-stake;

// == works here only because the labels are the same string literals that set them; a label built
// at run time would never match.
if(bec[0]=="\u00ABВезучий раунд\u00BB"){
if(p==Canvas.UP&&ABJ.skills[0]>0&&ener>=30){
luckyRound=true;
// At skill level 2 this costs 34 energy, although only 30 is checked.
ener-=30+(ABJ.skills[0]<<1);
bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";}
if(p==Canvas.RIGHT&&ABJ.skills[2]>0){bec[0] = "Первую";
bec[1] = "Вторую";
bec[2] = "Третью";}
// Refills energy to its cap once; willpowerReady is set again only when an item is used at reset.
if(p==Canvas.LEFT&&willpowerReady){ener=ABJ.stats[1]*3+11;willpowerReady=false;bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";}
if(p==Canvas.DOWN){ bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";}
}
else if(bec[0]=="50"){
// Each bet needs strictly more money than its amount; any choice returns to the main labels.
if(p==Canvas.UP&&money>50){
bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";
placeBet(50);
}
if(p==Canvas.LEFT&& money>100){
bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";
placeBet(100);
}
if(p==Canvas.RIGHT&& money>150){
placeBet(150);
bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";
}
if(p==Canvas.DOWN) {
bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";
}
}else
if(bec[0]=="Первую"&&ener>=10){
// Clears the chosen slot and redeals it. hit() fills the lowest empty slot, so an earlier empty
// slot would take the card instead. Once energy drops below 10, this menu is skipped and keys fall
// to the main menu.
if(p==Canvas.UP){cardValues[0]=0;cardStr[0]=null;hit();ener-=10+ABJ.skills[2];}
if(p==Canvas.LEFT){cardValues[1]=0;cardStr[1]=null;hit();ener-=10+ABJ.skills[2];}
if(p==Canvas.RIGHT){cardValues[2]=0;cardStr[2]=null;hit();ener-=10+ABJ.skills[2];}
if(p==Canvas.DOWN){ bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";}
if(ener<10){bec[0] = "Ставка";
bec[1] = "Принять";
bec[2] = "Хва./Откл.";}
}
else{
try{
// Raising is offered only when the next slot is empty and the previous one is filled; an
// out-of-range cardCount is swallowed by the catch.
if(p==Canvas.UP&&cardValues[cardCount]==0&&cardValues[cardCount-1]!=0){
if(money>50){
this.bec[0] = "50";}
if(money>100){
this.bec[1] = "100";}
if(money>150){
this.bec[2] = "150";}
// After the first card cardCount is 1, so this checks slot 1 empty and slot 0 filled; the
// increment then makes the next hit push cardCount to 3, and a further raise indexes out of range.
cardCount++;
}}catch(ArrayIndexOutOfBoundsException ex){}

// Standing while an unpaid opponent raise exists counts as folding.
if(p==Canvas.RIGHT){
if(i!=0&&!extraPaid)
playerFolded=true;
winner();}
// With difficulty 0, entry 60 and an accepted opening bet of 150, i is 300; if both opponents
// remain, the player pays 150.
if(p==Canvas.LEFT){
if(i!=0&&!extraPaid){
// Accepting pays half the extra into the bank if both opponents remain, the full extra otherwise;
// extraPaid prevents charging twice in a round.
if(!secondFolded&&!firstFolded)
{money-=i/2;bank+=i/2;}
else
{money-=i;bank+=i;}
extraPaid=true;}}}

if(keyCode==-5){
if(!dialogShown){
fireDown=false;
// faceDownSlot counts presses on the centre key: the first shows a face-down card, the second deals it
// into that slot.
faceDownSlot++;
cp.setCenterLabel("Перев.");
try{

// From -1, the first press makes 0 and shows slot 0 face down; the second makes 1, steps back to 0
// and deals slot 0.
if(cardValues[0]==0&&faceDownSlot==1){
faceDownSlot--;
hit();
cp.setCenterLabel("Взять");}
if(cardValues[1]==0&&faceDownSlot==2){
faceDownSlot--;
hit();
cp.setCenterLabel("Взять");}
if(cardValues[2]==0&&faceDownSlot==3){
faceDownSlot--;
hit();
cp.setCenterLabel("Взять");}}catch(ArrayIndexOutOfBoundsException ex){}
}else{
// The centre key only closes an open dialog and discards its lines.
dialogOkDown = false;
dialogShown = false;
messages = new String[10];
}}if(difficulty==1&&money<100)
game.changeDisp(new MenuScreen(game,1),this);else
if(difficulty==2&&money<300)
game.changeDisp(new MenuScreen(game,1),this);
// The skill menu opens only with at least 10 energy.
if(keyCode==-6){
if(ener>=10){
bec[0] = "«Везучий раунд»";
bec[1] = "Сила воли";
bec[2] = "Поменять карту";
}
helpPressed = false;
}
if(keyCode==-7){ 
menuPressed = false;
game.changeDisp(new MenuScreen(game,0),this); 
}


// KEY_NUM0 resets the table for a new round
if(keyCode==Canvas.KEY_NUM0){
// Starts a new round: empty slots, no face-down card, no raise paid, and 5 energy regained up to
// the cap.
helpPressed = false;
cardStr=new String[3];
cardValues=new int[3];
faceDownSlot=-1;
cardCount=0;
luckyRound=false;
ener+=5;
showBet=true;
extraPaid=false;
stake=0;
if(ener>ABJ.stats[1]*3+11)
ener=ABJ.stats[1]*3+11;
// whiskyRounds counts rounds down; at 0 an item is used to re-enable the energy refill for 3 rounds.
if(whiskyRounds==0&&ABJ.items[0]>0){
ABJ.items[0]--;
whiskyRounds+=3;
willpowerReady=true;}
else if(whiskyRounds>0)
whiskyRounds--;
}}

/**
 * Set once the player has paid the opponents' extra for this round.
 */
private boolean extraPaid;
/**
 * Sum of the player's own raises this round, excluded from the extra computed in keyReleased.
 */
private int stake;
/**
 * ener starts at 10, enough to open the skill menu.
 */
private int whiskyRounds;private boolean willpowerReady=true;private int ener=10;


/**
 * Touch input is ignored, and so are key repeats.
 */
protected final void pointerPressed(int x, int y){}
protected final void keyRepeated(int keyCode){}
protected final void pointerDragged(int x, int y){}
protected final void pointerReleased(int x, int y){}
}
